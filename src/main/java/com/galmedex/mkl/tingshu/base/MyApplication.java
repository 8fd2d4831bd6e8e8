/*
 * Holds app-wide state in static fields and in the fields of one object returned by getInstance().
 * The static fields are three table-change flags, a shared MediaPlayer, the application Context
 * and a download flag. The instance fields are the current user, layout state, player info, the
 * current playing list and the download list. Screens such as the login dialog and list fragments
 * read and replace this state through the getters and setters. onCreate only stores the
 * application Context.
 */
package com.galmedex.mkl.tingshu.base;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import com.galmedex.mkl.tingshu.music.PlayerInfo;
import com.galmedex.mkl.tingshu.util.FrameUtil;
import com.galmedex.mkl.tingshu.vo.User;
import com.galmedex.mkl.tingshu.vo.Voice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyApplication extends Application {

	public static String TAG = "sjtingshu";

	public static boolean fav = false;
	public static boolean local = false;
	public static boolean his = false;// 收藏表，本地表，历史记录表数据状态，（true为数据有变化 false为数据没变化）

	/**
	 * One MediaPlayer is created when the class loads and shared by every caller through this
	 * static field.
	 */
	public static MediaPlayer mediaPlayer = new MediaPlayer();

	public static Context context;// 全局Context

	public static boolean isdown = false;

	public static MyApplication instance;// 单例模式，返回一个Application实例

	private String userId = ""; // 用户编号
	private User user = new User(); // 全局用户类
	// 控制框架布局的显示或隐藏
	public FrameUtil frameUtil = new FrameUtil();
	// 控制播放器的信息
	public PlayerInfo mplayerinfo = new PlayerInfo();
	// 控制要显示的是哪个框架布局
	public String currentLayout = "l1";

	private int points = 0;// 用户积分

	/**
	 * ByListFragment stores its paging map here, with keys prepage, nextpage, pagenum, totalpage
	 * and state.
	 */
	private HashMap cvt = null; // 保存当前播放的信息
	/**
	 * ByListFragment clears and refills this list in place, so anyone holding the reference sees
	 * the new items.
	 */
	private List<HashMap> cvlist = new ArrayList<HashMap>(); // 保存当前播放的list
	private HashMap cv = null; // 保存当前播放的item
	private int playmode = 0; // 播放模式

	private List<Voice> downloadlist = new ArrayList<Voice>(); // 下载列表

	@Override
	public void onCreate() {
		super.onCreate();

		// Other classes read this static field, for example to send broadcasts. It stays null
		// until onCreate has run.
		context = getApplicationContext();
	}

	/**
	 * Creates an object with new on the first call, while instance is null, and returns that same
	 * object on every later call. All callers therefore share one user, one playing list and one
	 * download list.
	 */
	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public String getCurrentUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * 返回一个所有框架布局
	 * 
	 * @return
	 */
	public FrameUtil getFrameUtil() {
		return frameUtil;
	}

	public void setFrameUtil(FrameUtil frameUtil) {
		this.frameUtil = frameUtil;
	}

	/**
	 * 返回当前显示的是哪个Layout
	 * 
	 * @return
	 */
	public String getCurrentLayout() {
		return currentLayout;
	}

	public void setCurrentLayout(String currentLayout) {
		this.currentLayout = currentLayout;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public HashMap getCvt() {
		return cvt;
	}

	public void setCvt(HashMap cvt) {
		this.cvt = cvt;
	}

	public List<HashMap> getCvlist() {
		return cvlist;
	}

	public void setCvlist(List<HashMap> cvlist) {
		this.cvlist = cvlist;
	}

	public HashMap getCv() {
		return cv;
	}

	public void setCv(HashMap cv) {
		this.cv = cv;
	}

	public PlayerInfo getMplayerinfo() {
		return mplayerinfo;
	}

	public void setMplayerinfo(PlayerInfo mplayerinfo) {
		this.mplayerinfo = mplayerinfo;
	}

	public List<Voice> getDownloadlist() {
		return downloadlist;
	}

	public void setDownloadlist(List<Voice> downloadlist) {
		this.downloadlist = downloadlist;
	}

	public int getPlaymode() {
		return playmode;
	}

	public void setPlaymode(int playmode) {
		this.playmode = playmode;
	}

}
