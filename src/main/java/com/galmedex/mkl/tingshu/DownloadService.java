/*
 * Downloads the voice items in downloadlist to external storage, resuming each one from its saved
 * byte count. Broadcasts received after the first onStart load the list from DbUtil, start
 * downloading, stop it through the shared MyApplication.isdown flag, or reread the list from
 * MyApplication. Each queued item posts a message to a background HandlerThread, which hands one
 * job to a three-thread pool. Each job polls the head of mTasks, sizes the file, streams the bytes
 * into it and saves progress with DbUtil. Progress and completion pass through mHandler on the
 * main thread and go out as DOWNLOADLIST_CHANGE and DOWNLOAD_FINISH broadcasts.
 */
package com.galmedex.mkl.tingshu;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.vo.Voice;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class DownloadService extends Service {
	private DbUtil dbutil; 
	private List<Voice> downloadlist;
	/**
	 * Size of the pool, so at most three items download at once.
	 */
	private int threadCount = 3; 
	private MyReciever mReceiver;
	private Handler mHandler;
	private Handler downHandler;
	private ExecutorService mThreadPool;
	/**
	 * Items waiting for a pool job; each one added in begindownload has one matching message
	 * posted to downHandler.
	 */
	private LinkedBlockingDeque<Voice> mTasks;
	// Items a pool job is downloading now; begindownload does not queue them again.
	private List<Voice> mRunning;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Setup runs only on the first start, so the receiver is registered once and the queues
		// are not replaced.
		if (mReceiver != null) {
			return;
		}
		mReceiver = new MyReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tingshu.action.DOWNLOADFILE_CHANGE");
		filter.addAction("com.tingshu.action.DOWNLOAD_BEGIN");
		filter.addAction("com.tingshu.action.DOWNLOAD_STOP");
		filter.addAction("com.tingshu.action.DOWNLOAD_DEL");
		registerReceiver(mReceiver, filter);
		mTasks = new LinkedBlockingDeque<Voice>();
		mRunning = new CopyOnWriteArrayList<Voice>();
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		downloadlist = new CopyOnWriteArrayList<Voice>();
		dbutil = new DbUtil(this);
		// Created on the main thread. A message with what 0 carries a progress percentage and an
		// item id; what 1 signals that an item finished and carries no data.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					Bundle date = msg.getData();
					float progress = date.getFloat("progress");
					String id = date.getString("id");
					System.out.println(" download service :" + progress);
					Intent intent = new Intent("com.tingshu.action.DOWNLOADLIST_CHANGE");
					intent.putExtra("id", id);
					intent.putExtra("progress", progress);
					DownloadService.this.sendBroadcast(intent);
				}
				if(msg.what == 1){
					Intent intent = new Intent("com.tingshu.action.DOWNLOAD_FINISH");
					DownloadService.this.sendBroadcast(intent);
				}
			};
		};
		HandlerThread handlerThread = new HandlerThread("com.galmedex.mkl.tingshu.downservicethread");
		handlerThread.start();
		// Every message, whatever its what, submits one pool job; that job takes whatever item is
		// at the head of the deque when it runs, which need not be the item that posted the
		// message.
		downHandler = new Handler(handlerThread.getLooper()) {
			public void handleMessage(android.os.Message msg) {				
				mThreadPool.execute(new Runnable() {
					public void run() {
						try {						
							if (mTasks == null) 
								return;
							int size = mTasks.size();						
							try {
								// An empty queue, for example after stopdownload cleared it, ends
								// the job without doing anything.
								if (size > 0) {
									HttpURLConnection conn = null;
									RandomAccessFile randomAccessFile = null;
									InputStream is = null;
									Voice temp = mTasks.pollFirst();	
									// A job queued before stopdownload finds isdown false (or
									// its task cleared) and drops it without downloading.
									if(temp != null && MyApplication.isdown==true){
										mRunning.add(temp);
										int compeleteSize = temp.getCompeleteSize();
										// The folder is <external storage>/TAG/data/<name>, and
										// the file inside it is named after the title.
										String downlaodfilepath = MyApplication.TAG+ File.separator+ "data"+ File.separator+temp.getName();
										File dir = new File(Environment.getExternalStorageDirectory(), downlaodfilepath);
										if (!dir.exists()) {
											dir.mkdirs();
										}
										String deletefilepath = MyApplication.TAG+ File.separator+ "data"+ File.separator+temp.getName()+File.separator+ temp.getTitle();
										int fileSize = 0;
										File tempfile = null;
										try {
											tempfile = new File(Environment.getExternalStorageDirectory(), deletefilepath);
											URL url = new URL(temp.getDownurl());
											conn = (HttpURLConnection) url.openConnection();
											conn.setConnectTimeout(5 * 1000);
											conn.setRequestMethod("GET");
											// -1 when the length is unknown (or the request
											// failed), 0 when it failed before connecting.
											fileSize = conn.getContentLength();
											if (!tempfile.exists()) {
												tempfile.createNewFile();
											}
											// In "rwd" mode every content write goes to storage
											// synchronously.
											randomAccessFile = new RandomAccessFile(tempfile, "rwd");
											// The file is pre-sized to the full length so that
											// seek and write can place each resumed chunk at its
											// offset; an unknown length leaves it as it is.
											if (fileSize > 0)
												randomAccessFile.setLength(fileSize);
											// This first connection only reads the length; the
											// transfer uses a second connection that carries a
											// Range header.
											randomAccessFile.close();
											conn.disconnect();
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										// Already fully downloaded, so the item is marked state
										// "2" and removed from the list without transferring
										// anything. Only a known length can tell.
										if(fileSize > 0 && compeleteSize >= fileSize){
											temp.setDownurl(tempfile.getAbsolutePath());
											dbutil.editDownVoiceState(temp, "2");
											downloadlist.remove(temp);
											MyApplication.getInstance().setDownloadlist(downloadlist); 
											Message msg = new Message();
											Bundle date = new Bundle();							
											msg.setData(date);
											msg.what = 1;
											mHandler.sendMessage(msg);
											mRunning.remove(temp);
										}else{
											try {
												URL url = new URL(temp.getDownurl());
												conn = (HttpURLConnection) url.openConnection();
												conn.setConnectTimeout(5 * 1000);
												conn.setRequestMethod("GET");
												System.out.println("bytes=" + compeleteSize + "-" + fileSize);
												// Resumes from the saved byte count instead of
												// restarting from zero; open-ended when the length is
												// unknown.
												conn.setRequestProperty("Range", "bytes=" + compeleteSize + "-" + (fileSize > 0 ? fileSize : ""));
												randomAccessFile = new RandomAccessFile(tempfile, "rwd");
												randomAccessFile.seek(compeleteSize);
												is = conn.getInputStream();
												byte[] buffer = new byte[4096];
												int length = 0;
												while ((length = is.read(buffer)) != -1) {
													randomAccessFile.write(buffer, 0, length);
													compeleteSize += length;
													// 2500 of 5000 bytes gives 2500/5000*100 = 50.0.
													float progress = (float)compeleteSize / fileSize *100;
													// The database is updated after every read of up to
													// 4096 bytes, so a stopped or failed transfer
													// resumes from the last chunk written.
													dbutil.editDownVoiceSize(temp,compeleteSize, (int)progress);
													Message msg = new Message();
													Bundle date = new Bundle();
													date.putFloat("progress", progress);
													date.putString("id", temp.getId());
													msg.setData(date);
													msg.what = 0;
													mHandler.sendMessage(msg);
													if(MyApplication.isdown)
														
														continue;
													else
														// stopped: skip the completion check, streams are closed in finally
														return;	
												}
												// With an unknown length of -1, any byte count
												// passes, so reaching the end of the stream marks
												// the item finished.
												if(compeleteSize >= fileSize){
													temp.setDownurl(tempfile.getAbsolutePath());
													dbutil.editDownVoiceState(temp, "2");
													downloadlist.remove(temp);
													MyApplication.getInstance().setDownloadlist(downloadlist); 
													Message msg = new Message();
													Bundle date = new Bundle();							
													msg.setData(date);
													msg.what = 1;
													mHandler.sendMessage(msg);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}finally {
												// Freeing the slot lets a later begindownload queue
												// the item again; this also runs after a stop
												// returns early.
												mRunning.remove(temp);
												try{
													if (is != null)
														is.close();
													randomAccessFile.close();
													conn.disconnect();	
												}catch(Exception e){
													e.printStackTrace();
												}
											}	
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						
						} catch (Throwable t) {
							throw t;
							
						}
					}
					
					
				});
				
			};
		};
		// Loads the items already recorded as downloading, but does not queue them.
		initDowningList();
	}
	
	/**
	 * Reads the items DbUtil reports as downloading on a separate thread and shares the list with
	 * MyApplication; any exception is swallowed.
	 */
	private void initDowningList() {
		new Thread(new Runnable() {							
			@Override
			public void run() { 
				try {
					List<Voice> datalist = dbutil.getDowningVoice();
					System.out.println("initDowningList："+datalist.size());
					if(datalist != null){
						downloadlist.addAll(datalist);
						MyApplication.getInstance().setDownloadlist(downloadlist);
					}	
				} catch (Exception e) {
				}
			}
		}).start();	

	}
	/**
	 * Marks every item from getDownVoice with state "1", appends the items to the list and queues
	 * them, all on a new thread.
	 */
	private void initDownList() {
		new Thread(new Runnable() {							
			@Override
			public void run() { 
				try {
					List<Voice> datalist = dbutil.getDownVoice();
					if(datalist != null){
						for (Voice m : datalist) {
							dbutil.editDownVoiceState(m, "1");
						}
						downloadlist.addAll(datalist);
						MyApplication.getInstance().setDownloadlist(downloadlist);
					}	
					begindownload();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();	

	}
	
	/**
	 * Queues one task and posts one message per item that is neither waiting nor running; both
	 * checks use contains, and so Voice.equals.
	 */
	private void begindownload(){	
		try {
			// Set before queueing; queued jobs skip their task if the flag is false. Items already
			// queued or downloading are not queued again.
			MyApplication.isdown = true;
			for(Voice v : downloadlist){	
				if (!mTasks.contains(v) && !mRunning.contains(v)) {
					mTasks.add(v);
					downHandler.sendEmptyMessage(0);
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * Clearing the queue means jobs already submitted find it empty. Jobs mid-transfer see the
	 * cleared flag after their next chunk and return, with their byte count saved for a resume.
	 */
	private void stopdownload(){
		try {
			mTasks.clear();
			MyApplication.isdown = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the list reference with MyApplication's list, so later removals by finishing jobs
	 * go to that list.
	 */
	private void resetdownlist(){
		try {
			downloadlist = MyApplication.getInstance().getDownloadlist();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroy() {
		// shutdownNow interrupts running jobs, and quitting the looper drops messages not yet
		// delivered.
		unregisterReceiver(mReceiver);
		mThreadPool.shutdownNow();
		downHandler.getLooper().quit();
		super.onDestroy();
	}

	/**
	 * Maps each of the four registered actions to its method: load list, start, stop and reread.
	 */
	private class MyReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.tingshu.action.DOWNLOADFILE_CHANGE".equals(intent.getAction())) {
				initDownList();
			}
			if ("com.tingshu.action.DOWNLOAD_BEGIN".equals(intent.getAction())) {
				begindownload();
			}
			if ("com.tingshu.action.DOWNLOAD_STOP".equals(intent.getAction())) {
				stopdownload();
			}
			if ("com.tingshu.action.DOWNLOAD_DEL".equals(intent.getAction())) {
				resetdownlist();
			}
		}
	}
}
