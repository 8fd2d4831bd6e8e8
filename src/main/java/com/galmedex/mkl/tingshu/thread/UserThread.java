/*
 * Runs one UserService call on a background thread chosen by the action string and posts the JSON
 * to the handler. The what codes are 0 for register, 1 for login, 2 for the head upload and 10 for
 * user info.
 */
package com.galmedex.mkl.tingshu.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmedex.mkl.tingshu.service.UserService;
import com.galmedex.mkl.tingshu.vo.User;

public class UserThread   extends Thread {
    private Handler handler;
    private String actionType;
    private User user;
    /**
     * Image bytes, set only by the four-argument constructor and used by setuserhead.
     */
    private byte[] data;

    public UserThread(Handler mhandler, User muser,String atype) {
        this.handler = mhandler;
        this.user = muser;
        this.actionType = atype;
    }

    public UserThread(Handler mhandler, User muser,String atype,byte[] d) {
        this.handler = mhandler;
        this.user = muser;
        this.actionType = atype;
        this.data=d;
    }

    @Override
    public void run() {
        try {
            UserService  service = new UserService();
            // Stays 0 for unknown actions, so those cannot be told apart from register by what.
            int w=0;
            String jsonData = "";
            if (actionType.equals("register")) {
                w=0;
                jsonData = service.register(this.user);
            }
            if (actionType.equals("login")) {
                w=1;
                jsonData = service.login(this.user);
            }
            if (actionType.equals("setuserhead")) {
                w=2;
                jsonData = service.setuserhead(this.user,this.data);
            }

            if (actionType.equals("getuserinfo")) {
                // The user must be non-null here; a null user throws in this thread, is caught,
                // and no message is sent.
                w=10;
                jsonData = service.getuserinfo(this.user.getUserid());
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
