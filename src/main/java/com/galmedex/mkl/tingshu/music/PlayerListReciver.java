/*
 * Keeps the fragment's list and play controls in step with the player on each
 * "com.tingshu.action.UPDATE" broadcast. It copies the position and total duration from the extras
 * into the fragment's PlayerInfo, highlights that row and shows the duration as m:ss. It then
 * mirrors both values into the application's shared maps and sets the play/pause icon from the
 * media player's state.
 */
package com.galmedex.mkl.tingshu.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.fragment.VoiceListenFragment;

public class PlayerListReciver extends BroadcastReceiver{
	private VoiceListenFragment vf;
	public PlayerListReciver(VoiceListenFragment vf){
		this.vf=vf;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.tingshu.action.UPDATE")) {
			try {
		
				vf.getPlayInfo().setPosition(intent.getIntExtra("position", 0));
				// The adapter takes the position just stored, then notifyDataSetChanged redraws
				// the rows so the highlight moves.
				vf.getListAdapter().setSelectedPosition(vf.getPlayInfo().getPosition());
				vf.getListAdapter().notifyDataSetChanged();
				// A missing extra gives 288888 ms, which getTime shows as "4:48": 288888/1000/60 =
				// 4 minutes, and (288888 − 240000)/1000 = 48 seconds.
				vf.getPlayInfo().setTotalms(intent.getIntExtra("totalms", 288888));
				vf.getPlayInfo().getTvdurction().setText(StrTime.getTime(String.valueOf(vf.getPlayInfo().getTotalms())));
				
				

				// Position goes into the getCvt map and totalms into the getCv map; these are two
				// different maps.
				MyApplication.getInstance().getCvt().put("position",vf.getPlayInfo().getPosition());
				MyApplication.getInstance().getCv().put("totalms", vf.getPlayInfo().getTotalms());
					if (MyApplication.mediaPlayer.isPlaying()) {
						vf.getPlayInfo().getBtplay().setImageResource(R.drawable.desktop_pausebt);
						vf.getPlayInfo().setIsplaying(true);
					}else{
						vf.getPlayInfo().setIsplaying(false);
						vf.getPlayInfo().getBtplay().setImageResource(R.drawable.desktop_playbt);
					}
				
			
			} catch (Exception e) {
				// An exception at any step is printed and the steps after it are skipped, so the
				// view can be left partly updated.
				e.printStackTrace();
			}
		}
	}

}
