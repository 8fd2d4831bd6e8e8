/*
 * Runs one ListService request off the UI thread, chosen by the action string, and posts the JSON
 * to the handler. The JSON goes in the Bundle under key "json", and msg.what tells the handler
 * which kind of result arrived. The action checks are independent ifs, so an unknown action still
 * sends a message with empty JSON.
 */
package com.galmedex.mkl.tingshu.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmedex.mkl.tingshu.service.ListService;
import com.galmedex.mkl.tingshu.vo.Page;

public class ListThread extends Thread {
    private Handler handler;
    private String actionType;
    private Page page;
    /**
     * Default what code; only the four-argument constructor sets it, and some actions override it
     * in run().
     */
    private int  msg = 0;

    public ListThread(Handler mhandler, String aActionType) {
        this.handler = mhandler;
        this.actionType = aActionType;
    }

    public ListThread(Handler mhandler, String aActionType, Page apage) {
        this.handler = mhandler;
        this.actionType = aActionType;
        this.page = apage;
    }

    public ListThread(Handler mhandler, String aActionType, Page apage,int m) {
        this.handler = mhandler;
        this.actionType = aActionType;
        this.page = apage;
        this.msg=m;
    }

    @Override
    public void run() {
        try {
            // Copied to a local so per-action overrides do not change the field.
            int m = this.msg;
            ListService service = new ListService();
            String jsonData = "";
            if (actionType.equals("voicetypelist")) {
                jsonData = service.getListJson(this.page);
            }
            if (actionType.equals("voicesearchlist")) {
                // The first search page waits 300 ms before the request; later pages go
                // immediately.
                if (page.getPageNum()==1) {
                    sleep(300);
                }
                jsonData = service.getSearchListJson(this.page);
            }
            if (actionType.equals("voicehotkeylist")) {
                jsonData = service.getVoiceHotKeyJson();
                // Hot-key results always arrive as what 1, whatever msg was passed in.
                m=1;
            }
            if (actionType.equals("voicelist")) {
                jsonData = service.getVoiceListJson(this.page);
                // Known order codes become the what code, e.g. "2" gives what 2 and "80" gives 80;
                // any other code keeps the constructor's value.
                if (page.getOrdercolumn().equals("0")) {m=0;}
                if (page.getOrdercolumn().equals("1")) {m=1;}
                if (page.getOrdercolumn().equals("2")) {m=2;}
                if (page.getOrdercolumn().equals("3")) {m=3;}
                if (page.getOrdercolumn().equals("80")) {m=80;}
            }
            if (actionType.equals("voicehislist")) {
                // Only order codes "80" and "82" change the what code on this path.
                jsonData = service.getVoiceHisListJson(this.page);
                if (page.getOrdercolumn().equals("80")) {m=80;}
                if (page.getOrdercolumn().equals("82")) {m=82;}
            }
            if (actionType.equals("favlist")) {
                jsonData = service.getFavListJson();
            }
            // If an earlier step throws, such as a null page on a path that reads it, the catch
            // block runs and no message is sent.
            Message msg = new Message();
            Bundle date = new Bundle();
            date.putString("json", jsonData);
            msg.setData(date);
            msg.what = m;
            handler.sendMessage(msg);
            super.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
