/*
 * While PlayerInfo's isrunner flag is true, samples the shared media player once a second and, if
 * it exists and is playing, stores its current position in curms and sends empty message 20 to the
 * given handler.
 */
package com.galmedex.mkl.tingshu.music;

import android.os.Handler;

import com.galmedex.mkl.tingshu.base.MyApplication;

public class PlayingThread extends Thread {
	private Handler handler;
	private PlayerInfo playerInfo;

	public PlayingThread(Handler mhandler,PlayerInfo playerInfo) {
		handler=mhandler;
		this.playerInfo=playerInfo;
	}

	@Override
	public void run() {
		while (playerInfo.isIsrunner()) {
			if (MyApplication.mediaPlayer != null&&MyApplication.mediaPlayer.isPlaying()) {
				playerInfo.setCurms(MyApplication.mediaPlayer.getCurrentPosition());
				// curms is set before the message is sent, so a handler that reads it on message
				// 20 sees the fresh value.
				handler.sendEmptyMessage(20);
			} 
			try {
				// An interrupt does not end the loop; the thread stops only when isrunner becomes
				// false.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
