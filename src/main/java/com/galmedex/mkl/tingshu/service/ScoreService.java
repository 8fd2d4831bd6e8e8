/*
 * Fetches the available score exchange options and submits a score exchange for the current user,
 * returning raw JSON or an empty string on failure.
 */
package com.galmedex.mkl.tingshu.service;

import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.http.HttpUtil;

public class ScoreService {
    public String getscorechange() {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/pay/getscorechange";
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    /**
     * The user id comes from the application's current User object; cday is sent as given.
     */
    public String scorechange(int cday) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/pay/scorechange?cday="+cday+"&userid=" + MyApplication.getInstance().getCurrentUser().getUserid();
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }
}
