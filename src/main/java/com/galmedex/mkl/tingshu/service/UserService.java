/*
 * Sends registration and login as POST form maps, uploads a head image, and fetches user info by
 * GET. All four methods return the raw response body, or an empty string if anything throws.
 */
package com.galmedex.mkl.tingshu.service;

import com.galmedex.mkl.tingshu.http.HttpUtil;
import com.galmedex.mkl.tingshu.vo.User;

import java.util.HashMap;
import java.util.Map;

public class UserService {
    /**
     * Posts the id and password as form fields; login builds the same map and differs only in
     * endpoint.
     */
    public String register(User user) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/user/register";
            Map<String, String> map = new HashMap<>();
            map.put("userid", user.getUserid());
            map.put("userpwd", user.getUserpwd());
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.postRequest(url, map);
        } catch (Exception e) {
        }
        return jsonData;
    }

    public String login(User user) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/user/login";
            Map<String, String> map = new HashMap<>();
            map.put("userid", user.getUserid());
            map.put("userpwd", user.getUserpwd());
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.postRequest(url, map);
        } catch (Exception e) {
        }
        return jsonData;
    }

    /**
     * Only the user id goes into the form map; the image bytes are passed separately to
     * postRequestImage.
     */
    public String setuserhead(User user, byte[] d) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/user/setuserhead";
            Map<String, String> map = new HashMap<>();
            map.put("userid", user.getUserid());
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.postRequestImage(url, map, d);
        } catch (Exception e) {
        }
        return jsonData;
    }

    /**
     * The userid is appended unencoded to the query string.
     */
    public String getuserinfo(String userid) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/user/getuserinfo?userid=" + userid;
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }
}
