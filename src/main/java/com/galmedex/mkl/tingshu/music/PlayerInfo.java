/*
 * Plain holder for playback state and the player widgets, shared by the playback broadcast
 * receivers, the two polling threads and the fragment that owns it. The receivers write the list
 * position and total duration from broadcast extras and keep isplaying in step with the media
 * player. PlayingThread writes curms once a second. Both threads loop only while isrunner stays
 * true, so that flag is their common stop switch. The widget fields must be set before an update
 * broadcast arrives, because the receivers call methods on them without null checks. Several
 * fields (curtitleid, cpage, cindex, progress, nowplaymode) are only stored and returned here.
 */
package com.galmedex.mkl.tingshu.music;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 *
 * 类名：PlayerInfo.java
 *
 * 类说明：播放信息
 */
public class PlayerInfo {

	private int position = 0;// 记录当前正在播放的位置
	/**
	 * Starts at 1 and is overwritten from the "totalms" broadcast extra, which defaults to 288888
	 * when absent; PlayerListReciver formats it with StrTime.getTime.
	 */
	private int totalms = 1;// 记录音乐总时间
	/**
	 * Refreshed about once a second by PlayingThread from the media player's current position
	 * while it plays, so it is written from that worker thread.
	 */
	private int curms = 1;
	private String curtitleid = "";
	private int cpage = 1;
	private int cindex = 1;
	/**
	 * Set by both receivers from MyApplication.mediaPlayer.isPlaying() at the same time as they
	 * swap the play/pause icon, so the flag and the icon agree after each update.
	 */
	private boolean isplaying = false;// 是在播放的中
	/**
	 * Both polling threads check this at the top of every pass; clearing it ends PlayingThread
	 * within about 1 s and PlayingRecordThread within about 5 s, after their current sleep.
	 */
	private boolean isrunner = true;// 是否循环
	private int progress = 0;

	private int nowplaymode;

	private ImageView btprevious;
	private ImageView btplay;
	private ImageView btnext;

	private ImageView playpic;
	/**
	 * tvdurction gets two different texts: PlayerReciver puts the "title" value there, while
	 * PlayerListReciver puts the formatted duration there.
	 */
	private TextView tvsongname, tvdurction, tvcurrent;
	private ProgressBar progressBar;
	private SeekBar seekBar;

	private ImageView btplaymode;// 播放模式

	private RelativeLayout bottomView;

	
	/**
	 * PlayerReciver hides this layout on each update broadcast, at the same time as it shows the
	 * playback controls.
	 */
	private LinearLayout loadvoicell;


	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getTotalms() {
		return totalms;
	}

	public void setTotalms(int totalms) {
		this.totalms = totalms;
	}

	public int getCurms() {
		return curms;
	}

	public void setCurms(int curms) {
		this.curms = curms;
	}

	public boolean isIsplaying() {
		return isplaying;
	}

	public void setIsplaying(boolean isplaying) {
		this.isplaying = isplaying;
	}

	public ImageView getBtprevious() {
		return btprevious;
	}

	public void setBtprevious(ImageView btprevious) {
		this.btprevious = btprevious;
	}

	public ImageView getBtplay() {
		return btplay;
	}

	public void setBtplay(ImageView btplay) {
		this.btplay = btplay;
	}

	public ImageView getBtnext() {
		return btnext;
	}

	public void setBtnext(ImageView btnext) {
		this.btnext = btnext;
	}

	public ImageView getPlaypic() {
		return playpic;
	}

	public void setPlaypic(ImageView playpic) {
		this.playpic = playpic;
	}

	public TextView getTvsongname() {
		return tvsongname;
	}

	public void setTvsongname(TextView tvsongname) {
		this.tvsongname = tvsongname;
	}

	public TextView getTvdurction() {
		return tvdurction;
	}

	public void setTvdurction(TextView tvdurction) {
		this.tvdurction = tvdurction;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * Polled by PlayingThread and PlayingRecordThread as their loop condition.
	 */
	public boolean isIsrunner() {
		return isrunner;
	}

	public void setIsrunner(boolean isrunner) {
		this.isrunner = isrunner;
	}

	public int getNowplaymode() {
		return nowplaymode;
	}

	public void setNowplaymode(int nowplaymode) {
		this.nowplaymode = nowplaymode;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	public ImageView getBtplaymode() {
		return btplaymode;
	}

	public void setBtplaymode(ImageView btplaymode) {
		this.btplaymode = btplaymode;
	}

	public TextView getTvcurrent() {
		return tvcurrent;
	}

	public void setTvcurrent(TextView tvcurrent) {
		this.tvcurrent = tvcurrent;
	}

	public String getCurtitleid() {
		return curtitleid;
	}

	public void setCurtitleid(String curtitleid) {
		this.curtitleid = curtitleid;
	}

	public int getCpage() {
		return cpage;
	}

	public void setCpage(int cpage) {
		this.cpage = cpage;
	}

	public int getCindex() {
		return cindex;
	}

	public void setCindex(int cindex) {
		this.cindex = cindex;
	}

	public RelativeLayout getBottomView() {
		return bottomView;
	}

	public void setBottomView(RelativeLayout bottomView) {
		this.bottomView = bottomView;
	}

	public LinearLayout getLoadvoicell() {
		return loadvoicell;
	}

	public void setLoadvoicell(LinearLayout loadvoicell) {
		this.loadvoicell = loadvoicell;
	}

}
