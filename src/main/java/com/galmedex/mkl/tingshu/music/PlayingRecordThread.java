/*
 * While PlayerInfo's isrunner flag is true, checks every 5 seconds whether the shared media player
 * exists and is playing, and if so calls the database helper's addUserHistory.
 */
package com.galmedex.mkl.tingshu.music;

import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.util.DbUtil;

public class PlayingRecordThread extends Thread {
	private PlayerInfo playerInfo;
	private	DbUtil dbutil;
	
	public PlayingRecordThread(PlayerInfo playerInfo,DbUtil db) {
		this.playerInfo = playerInfo;
		dbutil=db;
	}

	@Override
	public void run() {
		while (playerInfo.isIsrunner()) {
			if (MyApplication.mediaPlayer != null&&MyApplication.mediaPlayer.isPlaying()) {
				dbutil.addUserHistory();
			} 
			try {
				// An interrupt is only printed and the loop goes on; only clearing isrunner ends
				// the thread.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
