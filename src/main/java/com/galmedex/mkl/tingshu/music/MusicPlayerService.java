/*
 * Plays a list of tracks from their download URLs through the MediaPlayer held by MyApplication,
 * driven by broadcasts that the service receives once started. A LISTCHANGED broadcast copies the
 * application's list into musicList and sets current. PLAY, NEXT, PREVIOUS, JUMP and JUMP_TIME
 * then choose an index and call play, which prepares asynchronously so that onPrepared starts the
 * track, seeking first when a start offset was given. Most starts and pauses change the static
 * status, broadcast an UPDATE intent, write the track back into MyApplication and rebuild the
 * notification through MyNotiofation. Moving to a neighbouring track, by broadcast or when a track
 * ends or fails, is gated by the album state, the neighbour's vid and the user's state, and phone
 * calls pause and resume playback.
 */
package com.galmedex.mkl.tingshu.music;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.util.WebTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 播放服务
 */
public class MusicPlayerService extends Service {
	/**
	 * Queue of track maps read by key (downurl, vid, title); only the LISTCHANGED broadcast
	 * refills it, copying the application's list element by element.
	 */
	private List<HashMap> musicList = new ArrayList<HashMap>();
	/**
	 * Index into musicList of the track being played; next, previous and jump keep it within
	 * 0..size-1, while LISTCHANGED takes it straight from its extra.
	 */
	private int current = 0;
	private int nowcurr = 0;
	/**
	 * Duration in milliseconds of the track last started; SEEK uses it to turn a percentage into a
	 * position, and every update sends it out.
	 */
	private int totalms = 0;
	/**
	 * 0 lets the completion and error listeners move on to the next track; any other value,
	 * including the -1 given when PALY_MODE has no extra, stops after the current one.
	 */
	private int playmode = 0;
	private int change = 0;

	/**
	 * When 1, the next playPrepare or playtongbu seeks to lposition, in milliseconds, before
	 * starting; play() clears it and play(int) sets it.
	 */
	private int isposition = 0;
	private int lposition = 0;

	/**
	 * Static, and taken from MyApplication.mediaPlayer in onCreate, or in onStart if still null.
	 */
	public static MediaPlayer mPlayer;

	private PhoneStatRec phoneStatRec;
	/**
	 * True once onStart has registered mReceiver and phoneStatRec; onDestroy unregisters both.
	 */
	private boolean registered;

	/**
	 * Map of the track last loaded by play, play(int) or playtongbu; null until one of them has
	 * run.
	 */
	private HashMap nowplaymusic;

	/**
	 * 1 停止 2 暂停 3 播放
	 */
	public static int status = 1;
	Context context;
	private MyReciever mReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Set in onCreate and passed to MyNotiofation on every rebuild; onDestroy cancels all its
	 * notifications.
	 */
	public static NotificationManager manager;

	/**
	 * Broadcasts an UPDATE intent with status, the current track, its index and duration, then
	 * stores the duration in the track map, publishes track and index through MyApplication and
	 * rebuilds the notification. It reads the field nowplaymusic; while that is null the broadcast
	 * still goes out, but the put throws and the catch skips the rest.
	 */
	private void updataAllMusicInfo(HashMap music) {
		try {
			if (updataintent == null) {
				updataintent = new Intent("com.tingshu.action.UPDATE");
			}
			updataintent.putExtra("status", status);
			updataintent.putExtra("music", nowplaymusic);
			updataintent.putExtra("position", current);
			updataintent.putExtra("totalms", totalms);
			sendBroadcast(updataintent);
			
			nowplaymusic.put("totalms", totalms);
			MyApplication.getInstance().setCv(nowplaymusic);
			MyApplication.getInstance().getCvt().put("position", current);
			
			MyNotiofation.getNotif(this,MyApplication.getInstance().getCvt(),nowplaymusic,manager);
			
		} catch (Exception e) {
		}
	}

	private Intent updataintent;

	/** 创建服务对象 */
	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化广播

		mReceiver = new MyReciever();
		phoneStatRec = new PhoneStatRec();
		updataintent = new Intent("com.tingshu.action.UPDATE");
		context = this;
		mPlayer = MyApplication.mediaPlayer;
		manager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		// 播放完成监听
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

				if (playmode == 0) {

					if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
						next();//不需要会员的就自动播放。
					}else{
						// Needed because musicList.get(current + 1) would throw on the last index.
						if (current != musicList.size() - 1) {
							if (musicList.get(current + 1).get("vid").equals("0")) {
								next();
							} else if (ishy().equals("1")) {
								next();
							}
						}
					}
				}
			}
		});

		// 异常监听
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (playmode == 0) {
					if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
						next();//不需要会员的就自动播放。
					}else{
					if (current != musicList.size() - 1) {
						if (musicList.get(current + 1).get("vid").equals("0")) {
							next();
						} else if (ishy().equals("1")) {
							next();
						}
					}
					}
				}
				return false;
			}
		});
		// 准备完成监听
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				try {
					playPrepare();

				} catch (PlayException e) {
					playtongbu();
				}
			}
		});
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (mPlayer == null) {
			mPlayer = MyApplication.mediaPlayer;
		}
		// 播放完成监听
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

				if (playmode == 0) {
					if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
						next();//不需要会员的就自动播放。
					}else{
					if (current != musicList.size() - 1) {
						if (musicList.get(current + 1).get("vid").equals("0")) {
							next();
						} else if (ishy().equals("1")) {
							next();
						}
					}
					}

				}
			}
		});

		// 异常监听
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (playmode == 0) {
					if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
						next();//不需要会员的就自动播放。
					}else{
						if (current != musicList.size() - 1) {
							if (musicList.get(current + 1).get("vid").equals("0")) {
								next();
							} else if (ishy().equals("1")) {
								next();
							}
						}

					}

				}
				return false;
			}
		});
		// 准备完成监听
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				try {
					playPrepare();

				} catch (PlayException e) {
					playtongbu();
				}
			}
		});

		// Registered once: a later start only sets the listeners again.
		if (registered) {
			return;
		}
		registered = true;
		IntentFilter filter = new IntentFilter();// 广播过滤器
		filter.addAction("com.tingshu.action.LISTCHANGED");
		filter.addAction("com.tingshu.action.PLAY");
		filter.addAction("com.tingshu.action.PAUSE");
		filter.addAction("com.tingshu.action.PREVIOUS");
		filter.addAction("com.tingshu.action.NEXT");
		filter.addAction("com.tingshu.action.SEEK");
		filter.addAction("com.tingshu.action.STOP");
		filter.addAction("com.tingshu.action.JUMP");
		filter.addAction("com.tingshu.action.JUMP_TIME");
		filter.addAction("com.tingshu.action.JUMP_OTHER");
		filter.addAction("com.tingshu.action.UPDATE_ALL");
		filter.addAction("com.tingshu.action.FIND");
		filter.addAction("com.tingshu.action.NET_PLAY");
		filter.addAction("com.tingshu.action.PALY_MODE");
		filter.addAction("com.tingshu.action.STAR_THREA");

		// From Android 13 a receiver must state whether it is exported; this one is not, so
		// broadcasts from other apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);// 注册广播
		} else {
			registerReceiver(mReceiver, filter);// 注册广播
		}
		// 接电话广播
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("android.intent.action.PHONE_STATE");
		// PHONE_STATE broadcasts go to PhoneStatRec, which asks TelephonyManager for the call
		// state itself.
		registerReceiver(phoneStatRec, mIntentFilter);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			if (intent != null) {
				if (intent.getBooleanExtra("isStop", false)) {
					huifu();
				}
			}
		}catch(Exception e){
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void huifu() {
		stopForeground(true);
	}

	@Override
	public void onDestroy() {
		// Expects onStart to have run, since unregistering a receiver that was never registered
		// throws; cancelAll removes the notification posted by MyNotiofation.
		unregisterReceiver(mReceiver);// 注销广播
		unregisterReceiver(phoneStatRec);
		manager.cancelAll();
		super.onDestroy();
	}

	/**
	 * Runs from onPrepared: seeks first when isposition is 1, starts, sets status 3 and reads the
	 * duration for updates and seeks. Any failure becomes a PlayException so onPrepared can fall
	 * back to playtongbu.
	 */
	private void playPrepare() throws PlayException {
		if (isposition == 1) {
			mPlayer.seekTo(lposition);
		}
		try {
			mPlayer.start();
			status = 3;
			totalms = mPlayer.getDuration();
			updataAllMusicInfo(nowplaymusic); // 播放歌曲时返回一个更新的信息到Activity
		} catch (Exception e) {
			throw new PlayException();
		}
	}

	/**
	 * 播放当前索引的歌曲
	 */
	private void play() {
		// Clears the start offset and loads musicList[current]; playback begins later in
		// onPrepared, not in this call, and load errors are only printed.
		try {
			if (musicList != null && musicList.size() > 0) {
				isposition = 0;
				nowplaymusic = musicList.get(current);
				isjump = false;
				try {
					mPlayer.reset();
					mPlayer.setDataSource(WebTools.show(nowplaymusic.get("downurl")));
					System.out.println(WebTools.show(nowplaymusic.get("downurl")));
					//播放网络音乐
					mPlayer.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}  catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
		}
	}
	/**
	 * Blocking fallback after a failed asynchronous start: reset, load and prepare on the calling
	 * thread, seek if isposition is still 1, start and publish the update. Unlike play it keeps
	 * isposition, so a JUMP_TIME offset is applied again.
	 */
	private void playtongbu() {
		try {
			if (musicList != null && musicList.size() > 0) {
				nowplaymusic = musicList.get(current);
				isjump = false;
				try {
					mPlayer.reset();
					mPlayer.setDataSource(WebTools.show(nowplaymusic.get("downurl")));
					mPlayer.prepare();
					if (isposition == 1) {
						mPlayer.seekTo(lposition);
					}
					//播放网络音乐
					mPlayer.start();
					status = 3;
					totalms = mPlayer.getDuration();
					updataAllMusicInfo(nowplaymusic); // 播放歌曲时返回一个更新的信息到Activity
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}  catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Like play but sets isposition and lposition, so onPrepared seeks before starting; for
	 * example JUMP_TIME with lastposition 90000 starts 90 seconds in.
	 */
	private void play(int lastposition) {
		if (musicList != null && musicList.size() > 0) {
			isposition = 1;
			lposition = lastposition;
			nowplaymusic = musicList.get(current);
			isjump = false;
			try {
				mPlayer.reset();
				mPlayer.setDataSource(WebTools.show(nowplaymusic.get("downurl")));
				//播放网络音乐
				mPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}  catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 上一首 */
	private void previous() {
		// Does nothing on an empty list or at index 0; there is no wrap to the end.
		if (musicList != null && musicList.size() > 0 && current != 0) {
			current--;// 递减播放索引
			play();
		}
	}

	/** 下一首 */
	private void next() {
		// Does nothing on the last index; with 5 tracks current stops at 4.
		if (musicList != null && musicList.size() > 0
				&& current != musicList.size() - 1) {
			current++;// 递增播放播放索引
			play();
		}
	}

	/** 跳到某个索引 */
	private void jump(int position) {
		// Indexes outside 0..size-1 are ignored without any update.
		if (musicList != null && musicList.size() > 0
				&& position >= 0 && position < musicList.size()) {
			current = position;
			isjump = true;
			play();
		}
	}

	/** 跳到某个索引 */
	private void jump(int position, int lastposition) {
		if (musicList != null && musicList.size() > 0
				&& position >= 0 && position < musicList.size()) {
			current = position;
			isjump = true;
			play(lastposition);
		}
	}

	/**
	 * Handles the actions registered in onStart, one branch per action.
	 */
	private class MyReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.tingshu.action.PLAY".equals(intent.getAction())) { // 接受播放广播
																	// ，并判断是播放还是暂停
				switch (status) {
				case 1:// 停止状态的时候应该播放选中的歌曲
					play();
					status = 3;// 改变音乐播放状态
					break;
				case 2:// 暂停状态
					mPlayer.start();
					status = 3;// 改变音乐播放状态
					break;
				case 3:// 播放状态
					mPlayer.pause();
					sendBroadcast(new Intent("com.voice.ispause")); //发送作为音频焦点判断
					status = 2;
					break;
				default:
					break;
				}
				updataAllMusicInfo(nowplaymusic);
				sendBroadcast(new Intent("com.voice.isplay")); //发送作为音频焦点判断
				MyNotiofation.getNotif(MusicPlayerService.this,MyApplication.getInstance().getCvt(),nowplaymusic,manager);
			} else if ("com.tingshu.action.PAUSE".equals(intent.getAction())) { // 广播暂停
				mPlayer.pause();
				status = 2;// 暂停状态
				updataAllMusicInfo(nowplaymusic);
				MyNotiofation.getNotif(MusicPlayerService.this,MyApplication.getInstance().getCvt(),nowplaymusic,manager);
				sendBroadcast(new Intent("com.voice.ispause"));
			} else if ("com.tingshu.action.STOP".equals(intent.getAction())) { // 广播停止
				// stopSelf leads to onDestroy, which unregisters the receivers and cancels the
				// notification.
				mPlayer.stop();// 停止音乐
				mPlayer.release();// 释放资源
				stopSelf();// 停止服务
			} else if ("com.tingshu.action.PREVIOUS".equals(intent.getAction())) { // 播放上一首

				// Same gate as moving forward, but checking the vid of the track before current;
				// at index 0 nothing happens.
				if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
					previous();
					status = 3;
				}else{
					if (current != 0) {
						if (musicList.get(current - 1).get("vid").equals("0")) {
							previous();
							status = 3;
						} else if (ishy().equals("1")) {
							previous();
							status = 3;
						}
					}
				}
			} else if ("com.tingshu.action.NEXT".equals(intent.getAction())) { // 播放下一首

				if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
					next();
					status = 3;
				}else{
					// Keeps get(current + 1) inside the list.
					if (current != (musicList.size() - 1) ) {
						if (musicList.get(current + 1).get("vid").equals("0")) {
							next();
							status = 3;
						} else if (ishy().equals("1")) {
							next();
							status = 3;
						}
					}
				}
			} else if ("com.tingshu.action.JUMP".equals(intent.getAction())) { // 跳到特定一首音乐并播放
				change=0;
				// A missing extra means index 0; negatives are dropped here and indexes past the
				// end by jump.
				int position = intent.getIntExtra("position", 0);
				if (position >= 0) {
					jump(position); // 跳到结果的索引处并播放
				}
			}else if ("com.tingshu.action.JUMP_TIME".equals(intent.getAction())){
				change=0;
				int position =intent.getIntExtra("position", 0);
				// Offset in milliseconds handed to play(int) for the seek in onPrepared.
				int lastposition =intent.getIntExtra("lastposition", 0);
				if (position >= 0) {
					jump(position ,lastposition); // 跳到结果的索引处并从指定时间播放
				}
			}
			else if ("com.tingshu.action.SEEK".equals(intent.getAction())) { // 接受音乐时间改变广播
				try {
					// seekcurr is a percentage of totalms in int arithmetic, multiplied before
					// dividing: 25 with totalms 200000 gives 50000 ms.
					nowcurr = intent.getIntExtra("seekcurr", 0) * totalms / 100;
					mPlayer.seekTo(nowcurr);
					// A paused player is started again after the seek.
					if (status == 2) {
						mPlayer.start();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("com.tingshu.action.UPDATE_ALL".equals(intent.getAction())) {// 更新时间接收广播
				updataAllMusicInfo(nowplaymusic);
			} else if ("com.tingshu.action.PALY_MODE".equals(intent.getAction())) {
				playmode = intent.getIntExtra("play_mode", -1);
			}
			else if("com.tingshu.action.LISTCHANGED".equals(intent.getAction())){
				change=intent.getIntExtra("change", 0);
				// Sets the index without loading or starting that track.
				current=intent.getIntExtra("current", 0);
				// Refills in place so the list object stays the same; the maps are added by
				// reference, so the service and MyApplication share them.
				musicList.clear();
				for (int k = 0; k < MyApplication.getInstance().getCvlist().size(); k++) {
					
					musicList.add(MyApplication.getInstance().getCvlist().get(k));
				}
				
				
			}
		}
	}

	boolean isjump = false;

	/**
	 * Reacts to PHONE_STATE by querying TelephonyManager for the current call state rather than
	 * reading the intent.
	 */
	public class PhoneStatRec extends BroadcastReceiver {
		// Set when a call paused the player, so that the end of the call resumes it.
		private boolean isringpause = false;
		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager mTelManager = (TelephonyManager) context
					.getSystemService(TELEPHONY_SERVICE);
			switch (mTelManager.getCallState()) {
			// Resumes only when a call paused playback, so a track paused by the user stays
			// paused.
			case TelephonyManager.CALL_STATE_IDLE:
				// 电话空闲,可以继续播放
				if (mPlayer != null && isringpause) {
					isringpause = false;
					mPlayer.start();
					status = 3;
					updataAllMusicInfo(nowplaymusic);
				}
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				// 来电响铃时暂停
				if (mPlayer != null && mPlayer.isPlaying()) {
					isringpause = true;
					mPlayer.pause();
					status = 2;// 暂停状态
					updataAllMusicInfo(nowplaymusic);
				}
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 通话中
				if (mPlayer != null && mPlayer.isPlaying()) {
					isringpause = true;
					mPlayer.pause();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Returns "1" only when the current user's state is "1"; any exception yields "0".
	 */
	public String ishy() {
		String s = "0";
		try {
			if (MyApplication.getInstance().getCurrentUser().getState().equals("1")) {
				s = "1";
			}
		} catch (Exception e) {
		}
		return s;
	}

}
