/*
 * Runs the app's main screen. It hands its frame containers to the shared frameUtil, starts the
 * player and download services, and wires the bottom player bar, whose buttons send PLAY, PAUSE,
 * PREVIOUS and NEXT broadcasts. Playback state lives in one PlayerInfo, which this activity stores
 * in MyApplication and also gives to a PlayerReciver that listens for UPDATE broadcasts. The
 * current album and its episode list sit in MyApplication's cvt map and cvlist. When nothing is
 * loaded, the play button rebuilds an album from the first history entry on a worker thread, and
 * handleMessage then fills cvlist on the main thread and broadcasts LISTCHANGED followed by
 * JUMP_TIME.
 */
package com.galmedex.mkl.tingshu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.common.Login;
import com.galmedex.mkl.tingshu.music.MusicPlayerService;
import com.galmedex.mkl.tingshu.music.PlayerInfo;
import com.galmedex.mkl.tingshu.music.PlayerReciver;
import com.galmedex.mkl.tingshu.music.PlayingRecordThread;
import com.galmedex.mkl.tingshu.thread.ListThread;
import com.galmedex.mkl.tingshu.util.AsyncBitmapLoader;
import com.galmedex.mkl.tingshu.util.BitmapUtils;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.JsonUtil;
import com.galmedex.mkl.tingshu.util.OpenVoiceUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.galmedex.mkl.tingshu.vo.Page;
import com.galmedex.mkl.tingshu.vo.UserHistory;
import com.galmedex.mkl.tingshu.vo.Voice;
import com.galmedex.mkl.tingshu.vo.Voicetype;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends FragmentActivity implements Handler.Callback,View.OnClickListener{
    /**
     * Built around playInfo, so UPDATE broadcasts act on the same player-bar views this activity
     * set up.
     */
    private PlayerReciver playerReciver;
    /**
     * One Intent is reused for every player command; its action is set right before each
     * sendBroadcast, so the action left over from the previous send never matters.
     */
    private Intent broadcastIntent;
    private PlayerInfo playInfo;
    private DbUtil dbutil;
    /**
     * Written by the worker thread started in onCreate and read on the main thread. It stays null
     * until that load finishes, and during that time the play button's restore branch does
     * nothing.
     */
    private List<UserHistory> hislist;
    private Handler myHandler;
    /**
     * The history entry being restored. Cases 80 and 81 of handleMessage read its title id and
     * last position, so it has to be set before those messages arrive.
     */
    private UserHistory uh;
    /**
     * Album fields used when restoring from history. The same map is filled on every restore and
     * never cleared, so keys put by an earlier case 80, such as page numbers and position, are
     * still present when a later local restore passes it to setCvt.
     */
    private HashMap map = new HashMap();
    /**
     * Both are built once in onCreate and afterwards only shown or dismissed.
     */
    private AlertDialog confirmDialog, confirmCloseDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. The image loader and DbUtil exist before anything loads pictures or
		// history, the containers reach frameUtil before OpenVoiceUtil.openMain draws into L1, and
		// playInfo is built before the listeners and the receiver take it.
		super.onCreate(savedInstanceState);
		// 设置Activity显示界面
		setContentView(R.layout.activity_main);
		// 初始化图片加载器
		initImageLoader(getApplicationContext());
		// 初始化数据库
		dbutil = new DbUtil(this);
		// 初始化换页控件
		MyApplication.getInstance().frameUtil.setL1((FrameLayout) findViewById(R.id.container1));
		MyApplication.getInstance().frameUtil.setL2((FrameLayout) findViewById(R.id.container2));
		MyApplication.getInstance().frameUtil.setL3((FrameLayout) findViewById(R.id.container3));
		MyApplication.getInstance().frameUtil.setL4((FrameLayout) findViewById(R.id.container4));
		MyApplication.getInstance().frameUtil.setL5((FrameLayout) findViewById(R.id.container5));
		MyApplication.getInstance().frameUtil.setL6((FrameLayout) findViewById(R.id.container6));
		MyApplication.getInstance().frameUtil.setL7((FrameLayout) findViewById(R.id.container7));
		MyApplication.getInstance().frameUtil.setContainerpic((FrameLayout) findViewById(R.id.containerpic));
        MyApplication.getInstance().frameUtil.setGifpic((ImageView) findViewById(R.id.gifpic));
		MyApplication.getInstance().frameUtil.setList_show_album((ImageView) findViewById(R.id.list_show_album));
		MyApplication.getInstance().frameUtil.setManager(getSupportFragmentManager());
		// 初始化服务
		startService(new Intent(this, MusicPlayerService.class));
		startService(new Intent(this, DownloadService.class));
		// 初始化listener
		initPlayInfo();
		initPlayInfoListener();
		MyApplication.getInstance().setMplayerinfo(playInfo);
		// 初始化接收器
		broadcastIntent = new Intent();
		playerReciver = new PlayerReciver(playInfo);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tingshu.action.UPDATE");
		// Registered once here and unregistered in onDestroy.
		registerReceiver(playerReciver, filter);
		OpenVoiceUtil.openMain(MyApplication.getInstance().frameUtil.getL1(),MyApplication.getInstance().frameUtil.getManager());
        initConfirmDialog();
        initCloseConfirmDialog();
        LinearLayout bottomlinearLayout = (LinearLayout) findViewById(R.id.bottomlinearLayout);
        // Opens the detail screen for the album in cvt, using the same rule as a click on the
        // album art: state "0" goes to LocalActivity and any other state to ViewActivity. Nothing
        // opens while cvt is null or has no id.
        bottomlinearLayout.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			if(MyApplication.getInstance().getCvt()==null ){
    				return;
    			}
    			if(WebTools.show(MyApplication.getInstance().getCvt().get("id")).equals("")){
    				return;
    			}
    			if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
    				Intent intent=new Intent(v.getContext(),LocalActivity.class);
    				intent.putExtra("map", MyApplication.getInstance().getCvt());
    				startActivity(intent);
    			}else{
    				Intent intent=new Intent(v.getContext(),ViewActivity.class);
    				intent.putExtra("map", MyApplication.getInstance().getCvt());
    				startActivity(intent);
    			}
    		}
    	});
		// Created on the main thread, so messages posted from the worker threads below are handled
		// by handleMessage on the UI thread, where views may be changed.
		myHandler = new Handler(this);
		// Reads the history off the main thread, and message 0 then fills the bottom bar. A
		// database error is only printed, and no message is sent in that case.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					hislist = dbutil.getUserHistoryList();
					Message msg = new Message();
					msg.what = 0;
					myHandler.sendMessage(msg);
				}catch(Exception e){e.printStackTrace();}
			}
		}).start();
	}

	/**
	 * Configures the image loader singleton before any image is requested. Thread priority is
	 * NORM_PRIORITY minus 2, that is 5 - 2 = 3. LIFO means the newest request is loaded first. The
	 * disk budget 50 * 1024 * 1024 is 52,428,800 bytes.
	 */
	public static void initImageLoader(Context context) {
		String cachename = MyApplication.TAG + File.separator + "piccache";
		File cacheDir = new File(Environment.getExternalStorageDirectory(), cachename);
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50M bytes
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		// The disk cache lives in the folder FileUtil.clearCache deletes, and makes it again when it writes.
		try {
			// If LruDiskCache throws IOException, the exception is dropped, and the builder keeps
			// only the size and file-name settings given above.
			config.diskCache(new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024));
		} catch (IOException e) {
		}
		
		config.writeDebugLogs();
		
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * Collects the player-bar views into playInfo. It has to run before initPlayInfoListener,
	 * which calls the getters filled here.
	 */
	private void initPlayInfo() {
		playInfo = new PlayerInfo();
		playInfo.setBtprevious((ImageView) findViewById(R.id.btnPrevious_player));
		playInfo.setBtplay((ImageView) findViewById(R.id.btnPlay_player));
		playInfo.setBtnext((ImageView) findViewById(R.id.btnNext_player));
		playInfo.setPlaypic((ImageView) findViewById(R.id.list_show_album));
		playInfo.setTvsongname((TextView) findViewById(R.id.list_song_name));
		playInfo.setTvdurction((TextView) findViewById(R.id.list_song_durction));
		playInfo.setBottomView((RelativeLayout) findViewById(R.id.bottomView));
		playInfo.setLoadvoicell((LinearLayout) findViewById(R.id.loadvoicell));
	}

	private void initPlayInfoListener() {
		playInfo.getBtprevious().setOnClickListener(this);
		playInfo.getBtplay().setOnClickListener(this);
		playInfo.getBtnext().setOnClickListener(this);
		playInfo.getPlaypic().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_show_album:
			if(MyApplication.getInstance().getCvt()==null ){
				return;
			}
			if(WebTools.show(MyApplication.getInstance().getCvt().get("id")).equals("")){
				return;
			}
			if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
				Intent intent=new Intent(v.getContext(),LocalActivity.class);
				intent.putExtra("map", MyApplication.getInstance().getCvt());
				startActivity(intent);
			}else{
				Intent intent=new Intent(v.getContext(),ViewActivity.class);
				intent.putExtra("map", MyApplication.getInstance().getCvt());
				startActivity(intent);
			}
			break;
		// The null and id checks use the current voice cv, while state and position are read from
		// cvt. Every branch of this case ends in return, so it never falls through into the play
		// case.
		case R.id.btnPrevious_player:
			if(MyApplication.getInstance().getCv()==null ){
				return;
			}
			if(WebTools.show(MyApplication.getInstance().getCv().get("id")).equals("")){
				return;
			}
			// Local album (state "0"): PREVIOUS is sent with no bounds or membership check, the
			// pause icon is shown and the album-art animation is stopped.
			if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
				playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
				playInfo.setIsplaying(true);
				broadcastIntent.setAction("com.tingshu.action.PREVIOUS");
				this.sendBroadcast(broadcastIntent);
				playInfo.getPlaypic().clearAnimation();
				return;
			}
			// Position is an index into cvlist, so at 0 there is no earlier episode and nothing
			// happens.
			if(WebTools.paserInt(WebTools.show(MyApplication.getInstance().getCvt().get("position")))==0){
				return;
			}else{
				// Example: at position 3 this looks at cvlist entry 2. If that entry's vid is "0",
				// PREVIOUS is sent without checking membership.
				if(MyApplication.getInstance().getCvlist().get(WebTools.paserInt(WebTools.show(MyApplication.getInstance().getCvt().get("position")))-1).get("vid").toString().equals("0")){
					playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
					playInfo.setIsplaying(true);
					broadcastIntent.setAction("com.tingshu.action.PREVIOUS");
					this.sendBroadcast(broadcastIntent);
					playInfo.getPlaypic().clearAnimation();
					return;
				}
				// Members (ishy "1") move on. Others get the login dialog when their userid is
				// empty, or the VIP dialog otherwise.
				if (ishy().equals("1")){
					playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
					playInfo.setIsplaying(true);
					broadcastIntent.setAction("com.tingshu.action.PREVIOUS");
					this.sendBroadcast(broadcastIntent);
					playInfo.getPlaypic().clearAnimation();
					return;
				}else{
					if(MyApplication.getInstance().getCurrentUser().getUserid().equals("")){
						Login login=new Login(this);
						login.getLoginDialog().show();
					}else{
						confirmDialog.show();
					}
					return;
				}
			}
		case R.id.btnPlay_player:
			// With a current voice, the button toggles on isIsplaying. PLAY shows the pause icon
			// and starts the "tip" animation on the album art, and PAUSE reverses both.
			if(MyApplication.getInstance().getCv()!=null && !WebTools.show(MyApplication.getInstance().getCv().get("id")).equals("")){
				if (!playInfo.isIsplaying()) {
					playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
					broadcastIntent.setAction("com.tingshu.action.PLAY");
					this.sendBroadcast(broadcastIntent);
					playInfo.setIsplaying(true);
					playInfo.getPlaypic().startAnimation(AnimationUtils.loadAnimation(this, R.drawable.tip));
				} else {
					broadcastIntent.setAction("com.tingshu.action.PAUSE");
					this.sendBroadcast(broadcastIntent);
					playInfo.setIsplaying(false);
					playInfo.getBtplay().setImageResource(R.drawable.desktop_playbt);
					playInfo.getPlaypic().clearAnimation();
				}
			}else if(hislist!=null && hislist.size()>0){
				// 没有当前播放时，从最近的收听记录恢复
				Page page = new Page();
				uh = hislist.get(0);
				page.setTypeId(uh.getTypeid());
				page.setTitle(uh.getTitleid());
				page.setOrdercolumn("80");
				map.put("id", uh.getTypeid());
				map.put("name", uh.getName());
				map.put("zz", uh.getZz());
				map.put("by", uh.getBy());
				map.put("js", uh.getJs());
				map.put("upadtetime", uh.getUpadtetime());
				map.put("viewtime", uh.getViewtime());
				map.put("zt", uh.getZt());
				map.put("picurl", uh.getPicurl());
				map.put("state", uh.getState());
				// State "0" reads that album's downloaded episodes from the database on a worker
				// thread and posts message 81. Any other state starts ListThread with the
				// "voicehislist" tag and the page.
				if(uh.getState().equals("0")){
					new Thread(new Runnable() {
						@Override
						public void run() {
							try{
								Voicetype vt = new Voicetype();
								vt.setId(uh.getTypeid());
								List<Voice> list = dbutil.getAreadyDown(vt);
								Message msg = new Message();
								msg.obj = list;
								msg.what = 81;
								myHandler.sendMessage(msg);
							}catch(Exception e){e.printStackTrace();}
						}
					}).start();
				}else{
					new ListThread(myHandler, "voicehislist", page).start();
				}
			}
			break;
		case R.id.btnNext_player:
			if(MyApplication.getInstance().getCv()==null ){
				return;
			}
			if(WebTools.show(MyApplication.getInstance().getCv().get("id")).equals("")){
				return;
			}
			// Local album: NEXT is sent with no bounds or membership check, as in the previous
			// case.
			if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
				playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
				playInfo.setIsplaying(true);
				broadcastIntent.setAction("com.tingshu.action.NEXT");
				this.sendBroadcast(broadcastIntent);
				playInfo.getPlaypic().clearAnimation();
				return;
			}
			// Example: with 10 episodes, position 9 is the last one, so nothing happens.
			if(WebTools.paserInt(WebTools.show(MyApplication.getInstance().getCvt().get("position")))==MyApplication.getInstance().getCvlist().size()-1){
				return;
			}else{
				// Checks the episode at position + 1. A vid of "0" skips the membership check;
				// otherwise the same member, login or VIP-dialog rule as previous applies.
				if(MyApplication.getInstance().getCvlist().get(WebTools.paserInt(WebTools.show(MyApplication.getInstance().getCvt().get("position")))+1).get("vid").toString().equals("0")){
					playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
					playInfo.setIsplaying(true);
					broadcastIntent.setAction("com.tingshu.action.NEXT");
					this.sendBroadcast(broadcastIntent);
					playInfo.getPlaypic().clearAnimation();
					return;
				}
				if (ishy().equals("1")){
					playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
					playInfo.setIsplaying(true);
					broadcastIntent.setAction("com.tingshu.action.NEXT");
					this.sendBroadcast(broadcastIntent);
					playInfo.getPlaypic().clearAnimation();
					return;
				}else{
					if(MyApplication.getInstance().getCurrentUser().getUserid().equals("")){
						Login login=new Login(this);
						login.getLoginDialog().show();
					}else{
						confirmDialog.show();
					}
					return;
				}
			}
		default:
			break;
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 0 shows the first history entry's title, name and picture in the bar. It is
		// ignored when the history is empty.
		if (msg.what == 0 && hislist!=null && hislist.size()>0){
			uh = hislist.get(0);
			playInfo.getTvdurction().setText(uh.getTitle());
			playInfo.getTvsongname().setText(uh.getName());
			loadImage(playInfo.getPlaypic(),uh.getPicurl(),this);
		}
		if(msg.what == 80){
			// Message 80 carries JSON under the "json" key, and its "voicelist" array becomes the
			// new episode list.
			String json = WebTools.show(msg.getData().getString("json"));
			if(!json.equals("")){
				List<HashMap> list = JsonUtil.getJsonListByKey(json, "voicelist");
				if(list==null){
					return false;
				}
				for(int i=0;i<list.size();i++){
					// Stores dbutil.isDown under "isdown" in each episode, looked up by the
					// episode's id.
					list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
				}
				// Example: pagenum 3 stores prepage 2 and nextpage 4 in the shared map.
				int p = WebTools.paserInt(JsonUtil.getJsonValue(json, "pagenum"));
				int position = WebTools.paserInt(JsonUtil.getJsonValue(json, "position"));
				map.put("prepage", p-1);
				map.put("nextpage", p+1);
				map.put("pagenum", p);
				map.put("totalpage", JsonUtil.getJsonValue(json, "totalpage"));
				map.put("pagesize", JsonUtil.getJsonValue(json, "pageSize"));
				map.put("position", position);
				// cvt is replaced, and cvlist is emptied and refilled, before LISTCHANGED goes
				// out. JUMP_TIME then sends the position together with the restored entry's last
				// position.
				MyApplication.getInstance().setCvt(map);
				MyApplication.getInstance().getCvlist().clear();
				for(int k=0;k<list.size();k++){
					MyApplication.getInstance().getCvlist().add(list.get(k));
				}
				Intent intentchange= new Intent("com.tingshu.action.LISTCHANGED");
				intentchange.putExtra("change", 1);
				sendBroadcast(intentchange);
				Intent intent1= new Intent("com.tingshu.action.JUMP_TIME");
				intent1.putExtra("position", position);
				intent1.putExtra("lastposition", uh.getLastposition());
				sendBroadcast(intent1);
			}
		}
		if(msg.what == 81){
			// Message 81 carries the downloaded Voice list. Each Voice becomes a map holding only
			// id, downurl and title.
			List<Voice> list=(List<Voice>) msg.obj;
			if(list==null){
				return false;
			}
			if(list.size()<=0){
				return false;
			}
			MyApplication.getInstance().setCvt(map);
			MyApplication.getInstance().getCvlist().clear();
			HashMap maptt;
			int position=0;
			for(int k=0;k<list.size();k++){
				maptt=new HashMap();
				maptt.put("id", list.get(k).getId());
				maptt.put("downurl", list.get(k).getDownurl());
				maptt.put("title", list.get(k).getTitle());
				MyApplication.getInstance().getCvlist().add(maptt);
				// Position ends up as the last index whose id equals uh's title id, and stays 0
				// when none matches. Example: ids a, b, c with title id b give 1.
				if(uh.getTitleid().equals(list.get(k).getId())){
					position=k;
				}
			}
			Intent intentchange= new Intent("com.tingshu.action.LISTCHANGED");
			intentchange.putExtra("change", 1);
			sendBroadcast(intentchange);
			Intent intent1= new Intent("com.tingshu.action.JUMP_TIME");
			intent1.putExtra("position", position);
			intent1.putExtra("lastposition", uh.getLastposition());
			sendBroadcast(intent1);
		}
		return false;
	}
	
	/**
	 * An empty or missing URL shows icon100 as it is. Any exception is swallowed, which leaves the
	 * view unchanged.
	 */
	private void loadImage(ImageView imageView,String imageUrl,Context context){
		try{
			if(WebTools.show(imageUrl).equals("")){
				imageView.setImageResource(R.drawable.icon100);
			}else{
				AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
				// The callback is empty, so this method only uses the bitmap that loadBitmap
				// returns straight away.
				Bitmap bitmap = asyncLoader.loadBitmap(imageView, imageUrl, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {//回调	
					}
				});
				// A null bitmap falls back to icon100. Either way the image goes through
				// createCircleImage with 50 before it is set.
				if(bitmap == null){
					imageView.setImageBitmap(BitmapUtils.createCircleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon100),50));
				}else{
					imageView.setImageBitmap(BitmapUtils.createCircleImage(bitmap, 50));
				}
			}
		}catch(Exception e){
			
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// isrunner is the flag the recording thread runs on. onStop clears it, and each onStart
		// starts a new thread.
		playInfo.setIsrunner(true);
		new PlayingRecordThread(playInfo,dbutil).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		playInfo.setIsrunner(false);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(playerReciver);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back on l1 opens the exit dialog. On l2 to l6 it hides that container and marks l1 as
		// current, and any other layout name, such as l7, is left as it is. False is returned for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK ) 
		{	
			if(MyApplication.getInstance().getCurrentLayout().equals("l1")){
				finishactivity();
	        }else{
	        	if(MyApplication.getInstance().getCurrentLayout().equals("l2")){
	        		MyApplication.getInstance().frameUtil.getL2().setVisibility(View.GONE);
	        		MyApplication.getInstance().setCurrentLayout("l1");
	        	}else if(MyApplication.getInstance().getCurrentLayout().equals("l3")){
		        	MyApplication.getInstance().frameUtil.getL3().setVisibility(View.GONE);
		        	MyApplication.getInstance().setCurrentLayout("l1");
	        	}else if(MyApplication.getInstance().getCurrentLayout().equals("l4")){
	        		MyApplication.getInstance().frameUtil.getL4().setVisibility(View.GONE);
	        		MyApplication.getInstance().setCurrentLayout("l1");
	        	}else if(MyApplication.getInstance().getCurrentLayout().equals("l5")){
	        		MyApplication.getInstance().frameUtil.getL5().setVisibility(View.GONE);
	        		MyApplication.getInstance().setCurrentLayout("l1");
	        	}else if(MyApplication.getInstance().getCurrentLayout().equals("l6")){
	        		MyApplication.getInstance().frameUtil.getL6().setVisibility(View.GONE);
	        		MyApplication.getInstance().setCurrentLayout("l1");
	        	}
	        }
		}
		return false;
	}
	/**
	 * Only shows the dialog; the actual exit happens in the dialog's buttons.
	 */
	public void finishactivity()
    {
		confirmCloseDialog.show();
    }
	/**
	 * "确定退出" finishes the activity, stops both services and ends the process with System.exit(0).
	 * "隐藏后台" sends a home intent in a new task and dismisses the dialog, which leaves the services
	 * running.
	 */
	private void initCloseConfirmDialog() {
		View layout = getLayoutInflater().inflate(R.layout.dialog_confirmsmall,
				null);
		confirmCloseDialog = new AlertDialog.Builder(this).create();
		confirmCloseDialog.setView(layout, 0, 0, 0, 0);
		TextView tv = (TextView) layout.findViewById(R.id.confirmtitle);
		tv.setText("退出提示");
		TextView tv1 = (TextView) layout.findViewById(R.id.confirmcontent);
		tv1.setText("确定要退出当前应用吗？");
		TextView positive = (TextView) layout.findViewById(R.id.positive_btn);
		positive.setText("确定退出");
		LinearLayout btnll = (LinearLayout) layout
				.findViewById(R.id.positive_btn_layout);
		btnll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MainActivity.this.finish();
					stopService(new Intent(MainActivity.this,
							MusicPlayerService.class));
					stopService(new Intent(MainActivity.this,
							DownloadService.class));
					System.exit(0);

				} catch (Exception e) {
				}

			}
		});
		TextView negtive = (TextView) layout.findViewById(R.id.negtive_btn);
		negtive.setText("隐藏后台");
		LinearLayout negtivebtnll = (LinearLayout) layout
				.findViewById(R.id.negtive_btn_layout);
		negtivebtnll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
					confirmCloseDialog.dismiss();
				} catch (Exception e) {
				}

			}
		});

	}
	
	/**
	 * Returns "1" only when the current user's state is "1". Any exception, such as a missing
	 * current user, gives "0".
	 */
	public String ishy() {
		String isvip = "0";
		try {
			if (MyApplication.getInstance().getCurrentUser().getState().equals("1")) {
				isvip = "1";
			} else {
				isvip = "0";
			}
		} catch (Exception e) {
		}
		return isvip;
	}
	/**
	 * "取消" only dismisses the dialog. "会员充值" dismisses it and then opens login when the userid is
	 * empty, otherwise VoicePayActivity. Exceptions in either button are dropped.
	 */
	private void initConfirmDialog() {
		View layout = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
		confirmDialog = new AlertDialog.Builder(this).create();
		confirmDialog.setView(layout, 0, 0, 0, 0);
		TextView tv = (TextView) layout.findViewById(R.id.confirmtitle);
		tv.setText("收听提示");
		TextView tv1 = (TextView) layout.findViewById(R.id.confirmcontent);
		tv1.setText("开通vip会员后可收听本集小说，您可点击会员充值成为vip会员");
		TextView positive = (TextView) layout.findViewById(R.id.positive_btn);
		positive.setText("取消");
		LinearLayout btnll = (LinearLayout) layout
				.findViewById(R.id.positive_btn_layout);
		btnll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					confirmDialog.dismiss();
				} catch (Exception e) {
				}

			}
		});
		TextView negtive = (TextView) layout.findViewById(R.id.negtive_btn);
		negtive.setText("会员充值");
		LinearLayout negtivebtnll = (LinearLayout) layout
				.findViewById(R.id.negtive_btn_layout);
		negtivebtnll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					confirmDialog.dismiss();
					if (MyApplication.getInstance().getCurrentUser().getUserid()
							.equals("")) {
						Login login = new Login(MainActivity.this);
						login.getLoginDialog().show();
					} else {
						Intent intent = new Intent(v.getContext(),
								VoicePayActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
				}

			}
		});
	}
}
