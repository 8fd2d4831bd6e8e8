/*
 * Loads one main-screen data set from MainService on a background thread and delivers it to the
 * handler as JSON under the key "json". Most actions wait 300 ms before the request.
 */
package com.galmedex.mkl.tingshu.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmedex.mkl.tingshu.service.MainService;

public class MainThread    extends Thread {
    private Handler handler;
    private String actionType;
    /**
     * Used only by the mainvoice and mainph actions; it stays 0 when the two-argument constructor
     * is used.
     */
    private int categoryindex;

    public MainThread(Handler mhandler, String aActionType) {
        this.handler = mhandler;
        this.actionType = aActionType;
    }

    public MainThread(Handler mhandler, String aActionType, int categoryindex) {
        this.handler = mhandler;
        this.actionType = aActionType;
        this.categoryindex = categoryindex;
    }

    @Override
    public void run() {
        try {
            MainService mainService = new MainService();
            String jsonData = "";
            if (actionType.equals("main")) {
                sleep(300);
                jsonData = mainService.getMainJson();
            }
            if (actionType.equals("mainvoice")) {
                jsonData = mainService.getMainVoiceJson(this.categoryindex);
            }
            if (actionType.equals("mainfl")) {
                sleep(300);
                jsonData = mainService.getMainFlJson();
            }
            if (actionType.equals("mainph")) {
                // Only category 1 of the ranking data gets the delay; other indexes request at
                // once.
                if (this.categoryindex == 1) {
                    sleep(300);
                }
                jsonData = mainService.getMainPhJson(this.categoryindex);
            }
            if (actionType.equals("mainzt")) {
                sleep(300);
                jsonData = mainService.getMainZtJson();
            }
            Message msg = new Message();
            Bundle date = new Bundle();
            date.putString("json", jsonData);
            msg.setData(date);
            // Only mainvoice is marked with what 1; main, mainfl, mainph and mainzt all arrive as
            // what 0, so a handler receiving several of them cannot tell them apart by what alone.
            if (actionType.equals("mainvoice")) {
                msg.what=1;
            }  else {
                msg.what=0;
            }
            handler.sendMessage(msg);
            super.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
