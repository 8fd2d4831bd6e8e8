/*
 * Wraps the GET endpoints that feed the main screen, returning each raw JSON body as a string.
 * Each method creates its own HttpUtil, and any exception leaves the result as an empty string.
 * MainThread chooses which of these to call.
 */
package com.galmedex.mkl.tingshu.service;

import com.galmedex.mkl.tingshu.http.HttpUtil;

public class MainService {
    public String getMainJson() {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/main/getmaindata";
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    /**
     * The categoryindex int goes straight into the query string, so the caller decides which
     * category's voices are returned.
     */
    public String getMainVoiceJson(int categoryindex) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/main/getmainvoicedata?categoryindex=" + categoryindex;
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    /**
     * These parameterless calls hit fixed endpoints and differ only in path.
     */
    public String getMainFlJson() {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/main/getmainfldata";
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    public String getMainZtJson() {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/main/getmainztdata";
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    /**
     * Uses the same categoryindex convention as getMainVoiceJson but a different endpoint path.
     */
    public String getMainPhJson(int categoryindex) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/main/getmainphdata?categoryindex=" + categoryindex;
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }
}
