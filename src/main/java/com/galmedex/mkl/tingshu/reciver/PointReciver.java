/*
 * Listens for the pay-change broadcast and asks the fragment passed at construction to reload. Any
 * exception thrown by that reload is printed and swallowed, so the receiver itself never fails.
 */
package com.galmedex.mkl.tingshu.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmedex.mkl.tingshu.fragment.UcFragment;

public class PointReciver extends BroadcastReceiver {
    /**
     * Held as a strong reference for as long as the receiver object lives.
     */
    private UcFragment uf;
    public PointReciver(UcFragment u) {
        this.uf = u;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.tingshu.action.PAY_CHANGE")) { //刷新
            try {
                uf.reloaduc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
