/*
 * Runs one ScoreService call on a background thread and sends the JSON to the handler, with what 0
 * for the exchange options and 1 for an exchange request.
 */
package com.galmedex.mkl.tingshu.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmedex.mkl.tingshu.service.ScoreService;

public class ScoreThread extends Thread {
    private Handler handler;
    private String actionType;
    /**
     * Number of days sent as cday; it stays 0 when the two-argument constructor is used.
     */
    private int changeday;
    public ScoreThread(Handler mhandler, String atype) {
        this.handler = mhandler;
        this.actionType = atype;
    }
    public ScoreThread(Handler mhandler, String atype,int cday) {
        this.handler = mhandler;
        this.actionType = atype;
        this.changeday=cday;
    }
    @Override
    public void run() {
        try {
            ScoreService service = new ScoreService();
            // Also stays 0 for an unrecognised action type, which then sends empty JSON.
            int w=0;
            String jsonData = "";
            if (actionType.equals("getscorechange")) {
                w=0;
                jsonData = service.getscorechange();
            }
            if (actionType.equals("scorechange")) {
                w=1;
                // An exception inside the service yields "" rather than skipping the message.
                jsonData = service.scorechange(this.changeday);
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
