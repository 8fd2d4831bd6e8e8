/*
 * Runs one PayService call on a background thread and posts its JSON to the handler with what 0
 * for pay types, 1 for the pay result, 2 for an order and 3 for the other order path.
 */
package com.galmedex.mkl.tingshu.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmedex.mkl.tingshu.service.PayService;

public class PayThread extends Thread {
    private Handler handler;
    private String actionType;
    private String userid;
    /**
     * For payresult this holds the pay time, but payorder and wxpayorder pass it as the price
     * argument.
     */
    private String paytime;

    public PayThread(Handler mhandler, String aActionType) {
        this.handler = mhandler;
        this.actionType = aActionType;
    }

    public PayThread(Handler mhandler, String aActionType, String uid,String ptime) {
        this.handler = mhandler;
        this.actionType = aActionType;
        this.userid = uid;
        this.paytime=ptime;
    }

    @Override
    public void run() {
        try {
            // Stays 0 for getpaytype and for any unrecognised action.
            int m=0;
            PayService service = new PayService();
            String jsonData = "";
            if (actionType.equals("getpaytype")) {
                jsonData = service.getpaytype();
            }
            if (actionType.equals("payresult")) {
                m=1;
                jsonData = service.payresult(userid,paytime);
            }
            if (actionType.equals("payorder")) {
                m=2;
                // The paytime field is sent as the price here.
                jsonData = service.payorder(userid,paytime);
            }
            if (actionType.equals("wxpayorder")) {
                m=3;
                jsonData = service.wxpayorder(userid,paytime);
            }
            Message msg = new Message();
            Bundle date = new Bundle();
            date.putString("json", jsonData);
            msg.setData(date);
            msg.what=m;
            handler.sendMessage(msg);
            super.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
