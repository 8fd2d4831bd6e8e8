/*
 * Wraps the payment endpoints as GET requests that return raw JSON strings, with an empty string
 * on any exception. The order and result requests carry a fixed from value together with the
 * caller's user id.
 */
package com.galmedex.mkl.tingshu.service;

import com.galmedex.mkl.tingshu.http.HttpUtil;

public class PayService {
    public String getpaytype() {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/pay/getpaytype";
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    /**
     * Both values are concatenated without URL encoding, so they must already be query-safe.
     */
    public String payresult(String uid,String ptime) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/pay/payresult?from=oppots1&userid="+uid+"&paytime="+ptime;
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    public String payorder(String uid,String price) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/pay/payorder?from=oppots1&userid="+uid+"&price="+price;
            // Prints the full order URL, including user id and price, to standard output before
            // sending.
            System.out.println(url);
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    /**
     * Builds the same parameters as payorder but sends them to a different order path.
     */
    public String wxpayorder(String uid,String price) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/pay/wxtspayorder?from=oppots1&userid="+uid+"&price="+price;
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }
}
