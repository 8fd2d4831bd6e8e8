/*
 * Builds GET URLs for list, search, detail, comment, like and favourite requests and returns the
 * raw JSON body as a string. Each method creates a fresh HttpUtil and calls getRequest on the URL.
 * Each method swallows every exception, including encoding and network failures, so callers get an
 * empty string on failure instead of an error. Methods that read the current user id take it from
 * the MyApplication singleton at call time rather than from a parameter. The thread classes call
 * these methods off the UI thread and hand the results to a Handler.
 */
package com.galmedex.mkl.tingshu.service;

import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.http.HttpUtil;
import com.galmedex.mkl.tingshu.vo.Page;

import java.net.URLEncoder;

public class ListService {
    /**
     * Returns "" if any step throws, for example a null title or keyword reaching URLEncoder.
     */
    public String getListJson(Page page) {
        String jsonData = "";
        try {
            // Only title and keyword are URL-encoded as UTF-8; the numeric-style fields (page
            // number, category, order code) are concatenated as they are.
            String url = HttpUtil.server() + "/voice/list/voicetypepage?pageNum=" + page.getPageNum() + "&title=" + URLEncoder.encode(page.getTitle(), "UTF-8") + "&keyword=" + URLEncoder.encode(page.getKeyword(), "UTF-8") + "&types=" + page.getCategoryId() + "&ordercode=" + page.getOrdercolumn();
            // An empty condition name adds no extra parameter; otherwise name and value are
            // appended unencoded, e.g. name "state" and value "1" add "&state=1".
            if (!page.getConditionName().equals("")) {
                url += "&" + page.getConditionName() + "=" + page.getConditionValue();
            }
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    public String getSearchListJson(Page page) {
        String jsonData = "";
        try {
            // Search sends only the page number and the encoded title; keyword, category and
            // ordering are not part of this query.
            String url = HttpUtil.server() + "/voice/list/voicesearchpage?pageNum=" + page.getPageNum() + "&title=" + URLEncoder.encode(page.getTitle(), "UTF-8");
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    public String getVoiceHotKeyJson() {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/list/voicehotkey";
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    public String getVoiceListJson(Page page) {
        String jsonData = "";
        try {
            // The user id is included so the response can be tailored to the signed-in user.
            String url = HttpUtil.server() + "/voice/list/voicepage?pageNum=" + page.getPageNum() + "&typeid=" + page.getTypeId() + "&userid=" + MyApplication.getInstance().getCurrentUserId();
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    public String getVoiceHisListJson(Page page) {
        String jsonData = "";
        try {
            // Unlike getListJson, the title here is appended without URL encoding, and no page
            // number is sent.
            String url = HttpUtil.server() + "/voice/list/voicehispage?title=" + page.getTitle() + "&typeid=" + page.getTypeId() + "&userid=" + MyApplication.getInstance().getCurrentUserId();
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    public String getVoiceViewJson(String typeid) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/list/voiceview?typeid=" + typeid+"&userid="+ MyApplication.getInstance().getCurrentUserId();
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    /**
     * The typeid comes from the parameter, not from the page; the page supplies only the page
     * number.
     */
    public String getVoiceCommentJson(String typeid, Page page) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/comment/getcommentlist?pageNum=" + page.getPageNum() + "&typeid=" + typeid;
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    /**
     * The page's title is encoded and sent as the title parameter, and memberid is read from the
     * current User object rather than from getCurrentUserId().
     */
    public String VoiceCommentJson(String typeid, Page page) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/comment/subcomment?memberid=" + MyApplication.getInstance().getCurrentUser().getUserid() + "&title=" + URLEncoder.encode(page.getTitle(), "UTF-8") + "&typeid=" + typeid;
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    /**
     * zan and nozan form a pair that call sibling endpoints with the same typeid and userid
     * parameters.
     */
    public String zan(String typeid) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/list/zan?typeid=" + typeid+"&userid="+ MyApplication.getInstance().getCurrentUserId();
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    public String nozan(String typeid) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/list/nozan?typeid=" + typeid+"&userid="+ MyApplication.getInstance().getCurrentUserId();
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    public String fav(String typeid) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/list/fav?typeid=" + typeid+"&userid="+ MyApplication.getInstance().getCurrentUserId();
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    /**
     * Removes one favourite, identified by typeid, for the current user.
     */
    public String favdel(String typeid) {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/list/favdel?typeid=" + typeid+"&userid="+ MyApplication.getInstance().getCurrentUserId();
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    /**
     * This no-argument overload calls the favdelall endpoint, which takes only the user id, so it
     * is not scoped to a single typeid.
     */
    public String favdel() {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/list/favdelall?userid="+ MyApplication.getInstance().getCurrentUserId();
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }

    /**
     * Fetches the favourites for the current user without paging.
     */
    public String getFavListJson() {
        String jsonData = "";
        try {
            String url = HttpUtil.server() + "/voice/list/getfavlist?userid=" + MyApplication.getInstance().getCurrentUserId();
            HttpUtil hutil = new HttpUtil();
            jsonData = hutil.getRequest(url);
        } catch (Exception e) {
        }
        return jsonData;
    }
}
