/*
 * Handles the update broadcast carrying the current track position and duration. It copies both
 * into LocalActivity's play info, moves the list selection, and shows the formatted duration. It
 * stores position through getCvt() and totalms through getCv(). It then sets the play button image
 * and the playing flag from the shared MediaPlayer. Other actions are ignored, and exceptions
 * during the update are only printed.
 */
package com.galmedex.mkl.tingshu.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmedex.mkl.tingshu.LocalActivity;
import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.base.MyApplication;

public class LocalPlayerListReciver extends BroadcastReceiver {
    private LocalActivity localActivity;

    public LocalPlayerListReciver(LocalActivity localActivity) {
        this.localActivity = localActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast with no action makes this equals call throw, outside the try.
        if (intent.getAction().equals("com.tingshu.action.UPDATE")) {
            try {
                // A missing extra falls back to 0.
                localActivity.getPlayInfo().setPosition(intent.getIntExtra("position", 0));
                // The selection is read back from play info, so adapter and play info hold the
                // same position; notifyDataSetChanged redraws the rows.
                localActivity.getLocalListAdapter().setSelectedPosition(localActivity.getPlayInfo().getPosition());
                localActivity.getLocalListAdapter().notifyDataSetChanged();
                // A missing extra falls back to 288888, which StrTime.getTime formats like any
                // other value.
                localActivity.getPlayInfo().setTotalms(intent.getIntExtra("totalms", 288888));
                localActivity.getPlayInfo().getTvdurction().setText(StrTime.getTime(String.valueOf(localActivity.getPlayInfo().getTotalms())));
                MyApplication.getInstance().getCvt().put("position", localActivity.getPlayInfo().getPosition());
                MyApplication.getInstance().getCv().put("totalms", localActivity.getPlayInfo().getTotalms());
                // If MyApplication.mediaPlayer is null, this throws into the catch, leaving the
                // button unchanged after position and duration were already applied.
                if (MyApplication.mediaPlayer.isPlaying()) {
                    localActivity.getPlayInfo().getBtplay().setImageResource(R.drawable.desktop_pausebt);
                    localActivity.getPlayInfo().setIsplaying(true);
                } else {
                    localActivity.getPlayInfo().setIsplaying(false);
                    localActivity.getPlayInfo().getBtplay().setImageResource(R.drawable.desktop_playbt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
