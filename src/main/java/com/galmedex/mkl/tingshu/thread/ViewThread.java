/*
 * Runs one ListService detail, comment, like or favourite call for a typeid on a background
 * thread. It always sleeps 500 ms first, then posts the JSON to the handler under the key "json"
 * with a what code per action.
 */
package com.galmedex.mkl.tingshu.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmedex.mkl.tingshu.service.ListService;
import com.galmedex.mkl.tingshu.vo.Page;

public class ViewThread   extends Thread {
    private Handler handler;
    private String actionType;
    private String typeid;
    /**
     * Set only by the four-argument constructor; the comment actions need it for the page number
     * or title.
     */
    private Page page;

    public ViewThread(Handler mhandler, String atype,String tid) {
        this.handler = mhandler;
        this.actionType = atype;
        this.typeid = tid;
    }

    public ViewThread(Handler mhandler, String atype,String tid,Page apage) {
        this.handler = mhandler;
        this.actionType = atype;
        this.typeid = tid;
        this.page=apage;
    }

    @Override
    public void run() {
        try {
            // Every action, including favdelall, waits 500 ms before the request.
            sleep(500);
            int w=0;
            ListService  service = new ListService();
            String jsonData = "";
            if (actionType.equals("getvoiceview")) {
                w=0;
                jsonData = service.getVoiceViewJson(this.typeid);
            }

            if (actionType.equals("getvoicecomment")) {
                // Comment actions use what 10 and 11, apart from the 0 to 5 range used by view,
                // like and favourite actions.
                w=10;
                jsonData = service.getVoiceCommentJson(this.typeid,page);
            }

            if (actionType.equals("comment")) {
                w=11;
                // Submits the comment carried in the page's title for this typeid.
                jsonData = service.VoiceCommentJson(this.typeid,page);
            }

            if (actionType.equals("zan")) {
                w=1;
                jsonData = service.zan(this.typeid);
            }

            if (actionType.equals("nozan")) {
                w=2;
                jsonData = service.nozan(this.typeid);
            }

            if (actionType.equals("fav")) {
                w=3;
                jsonData = service.fav(this.typeid);
            }

            if (actionType.equals("favdel")) {
                w=4;
                jsonData = service.favdel(this.typeid);
            }

            if (actionType.equals("favdelall")) {
                w=5;
                // Calls the no-argument favdel, so typeid is ignored and the favdelall endpoint
                // receives only the user id.
                jsonData = service.favdel();
            }
            Message msg = new Message();
            Bundle date = new Bundle();
            date.putString("json", jsonData);
            msg.setData(date);
            msg.what=w;
            handler.sendMessage(msg);
            super.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
