/*
 * Wraps blocking HTTP calls: the three instance methods send a GET, a UTF-8 form POST, or a form
 * POST that also carries image bytes as Base64 text. Each builds its own DefaultHttpClient and
 * reads a 200 body as UTF-8. Each returns one of three kinds of value: the body, "" for any other
 * status, or null when an exception is thrown. The static getStreamFromURL uses HttpURLConnection
 * instead: it escapes the URL, retries on non-200, and returns the open response stream or null.
 * No state is shared between calls.
 */
package com.galmedex.mkl.tingshu.http;

import android.util.Base64;
import android.util.Log;

import com.galmedex.mkl.tingshu.base.MyApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
    public HttpUtil() {
    }

    /**
     * The backend's address, the one setting that every request and picture URL starts with. The
     * system property tingshu.server points it elsewhere (the stand-in on 127.0.0.1 in runs and
     * tests); by default it is the address the app was written for.
     */
    public static String server() {
        // The default is returned only when the property is unset; a set value comes back
        // unchanged, with no check of its form.
        return System.getProperty("tingshu.server", "http://203.0.113.10");
    }

    /**
     * GET 请求，状态码为 200 时返回响应内容，否则返回空串；出错时返回 null
     */
    public String getRequest(String urlPath) {
        String result = null;
        try {
            // A fresh client per call means no cookies or connections carry over between requests.
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet(urlPath);
            HttpResponse httpResponse = httpclient.execute(request);

            StatusLine statusLine = httpResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // Only exactly 200 counts as success; every other code, including other 2xx codes,
            // yields the empty string.
            if (statusCode == 200) {
                result = EntityUtils
                        .toString(httpResponse.getEntity(), "utf-8");
            } else {
                result = "";
            }
        } catch (Exception e) {

        }
        // The empty catch leaves result null, which is how a failure such as a bad URL or no
        // network differs from a non-200 reply.
        return result;
    }

    public String postRequest(String urlPath, Map<String, String> params) {
        String result = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost request = new HttpPost(urlPath);

            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            // Body fields follow the map's iteration order; a null params map throws here inside
            // the try, so the method returns null.
            Set set = params.keySet();
            for (Iterator it = set.iterator(); it.hasNext(); ) {
                String key = (String) it.next();
                postParams.add(new BasicNameValuePair(key, params
                        .get(key)));
            }
            request.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
            HttpResponse httpResponse = httpclient.execute(request);
            StatusLine statusLine = httpResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                result = EntityUtils
                        .toString(httpResponse.getEntity(), "utf-8");
                return result;
            } else {
                result = "";
                return result;
            }
        } catch (Exception e) {
            return result;
        }
    }

    public String postRequestImage(String urlPath, Map<String, String> rawParams, byte[] Image) {
        String result = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost request = new HttpPost(urlPath);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            Set<String> keys = rawParams.keySet();

            for (Iterator<String> i = keys.iterator(); i.hasNext(); ) {
                String key = i.next();
                params.add(new BasicNameValuePair(key, rawParams.get(key)));
            }
            if (Image != null) {
                // Added after the map entries, so an img key already in rawParams is sent as well,
                // with the image value last; Base64.DEFAULT wraps lines, and the form encoding
                // escapes those line breaks along with +, / and =.
                params.add(new BasicNameValuePair("img", Base64.encodeToString(Image, Base64.DEFAULT)));
            }

            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(request);
            int resultState = response.getStatusLine().getStatusCode();
            if (resultState == 200) {
                result = EntityUtils.toString(response.getEntity(), "utf-8");
            } else {
                result = "";
            }

        } catch (Exception e) {

        }
        return result;
    }

    /**
     * The caller gets the live stream only when the final status is 200, and null on any other
     * status or exception.
     */
    public static InputStream getStreamFromURL(String urlStr) {
        InputStream inStream = null;
        try {
            // Encoding the whole URL escapes every reserved character, then "/", ":", "?", "&",
            // "=", "+" and the URL's own escapes ("%", last) are restored; a space becomes %20.
            urlStr = URLEncoder.encode(urlStr, "utf-8").replaceAll("%2F", "/").replaceAll("%3A", ":")
                    .replaceAll("%3F", "?").replaceAll("%26", "&").replaceAll("%3D", "=").replaceAll("\\+", "%20")
                    .replaceAll("%2B", "+").replaceAll("%25", "%");
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The 5000 ms limit covers connecting only.
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            int retrytime = 1;

            Log.i(MyApplication.TAG, "HttpUtil InputStream path:" + urlStr);
            // The first getResponseCode call sends the request; later calls on the same connection
            // return the stored code.
            Log.i(MyApplication.TAG, "HttpUtil InputStream conn.getResponseCode():" + conn.getResponseCode());
            // Each retry opens a new connection without the timeout set above, and the loop test
            // sends it; if every reply is non-200, that is four requests in all (retrytime 1, 2,
            // 3, then 4 ends the loop).
            while (conn.getResponseCode() != 200 && retrytime <= 3) {
                conn = (HttpURLConnection) url.openConnection();
                Log.i(MyApplication.TAG, ">>>>>>>>>>>retrytime>>>>>>>>>>" + retrytime);
                retrytime++;

            }

            // An IOException from any attempt skips straight to the catch, with no further
            // retries.
            if (conn.getResponseCode() == 200) {
                inStream = conn.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inStream;
    }
}
