/*
 * Shows the downloaded episodes of one book and controls playback only by sending broadcast
 * intents, such as JUMP, PLAY, PAUSE, PREVIOUS, NEXT, SEEK, PALY_MODE and LISTCHANGED, to
 * whichever component receives them. onCreate wires the views, starts a PlayingThread whose
 * what==20 messages refresh the seek bar, and registers a receiver for UPDATE. It then either
 * restores the list from the application-wide current book, when the ids match and its state is
 * "0", or loads it from the database on a worker thread that posts what==0 back to handleMessage.
 * The current book map, episode list, play mode and media player are shared through MyApplication.
 */
package com.galmedex.mkl.tingshu;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.mkl.tingshu.adapter.LocalListAdapter;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.music.LocalPlayerListReciver;
import com.galmedex.mkl.tingshu.music.PlayerInfo;
import com.galmedex.mkl.tingshu.music.PlayingThread;
import com.galmedex.mkl.tingshu.music.StrTime;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.galmedex.mkl.tingshu.vo.Voice;
import com.galmedex.mkl.tingshu.vo.Voicetype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalActivity extends Activity implements Handler.Callback,View.OnClickListener {

	/**
	 * The book map passed in under the "map" extra. onCreate forces its "state" to "0", and goplay
	 * stores this same map as the application's current book, so a later onCreate for the same
	 * book passes the restore check.
	 */
	private HashMap voiceMap  = null ;
	private HashMap voicedetailMap = null;
	private LinearLayout layout = null ;
	private TextView title_text = null ;
	private ListView listview = null ;
	private LocalListAdapter localListAdapter;
	private DbUtil dbutil = null;
	private Handler myHandler = null;
	private PlayerInfo playInfo;
	/**
	 * Reused by onClick, which only changes its action, so extras such as play_mode stay on it for
	 * later actions until the seek listener replaces it with a new SEEK intent.
	 */
	public Intent broadcastIntent;
	private LocalPlayerListReciver localPlayerListReciver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locallisten);

		Intent intent = this.getIntent();
		// Needs a non-null extras bundle holding a HashMap under "map"; otherwise this throws
		// before any view is set up.
		voiceMap = (HashMap) intent.getExtras().get("map");
		voiceMap.put("state", "0");
		title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText(WebTools.show(voiceMap.get("name")));

		layout = (LinearLayout)findViewById(R.id.title_back);
		layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LocalActivity.this.finish();
				
			}
			
		});

		Button timeclosebtnll = (Button)findViewById(R.id.timeclosebtnll);
		timeclosebtnll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),TimeCloseActivity.class);
				startActivity(intent);
				
			}
	
		});
		
		dbutil = new DbUtil(this);	
		myHandler = new Handler(this);
		
		// initPlayerInfo must run first, because initPlayerViewListener reads the views stored in
		// playInfo.
		initPlayerInfo();
		initPlayerViewListener();	
		localPlayerListReciver = new LocalPlayerListReciver(this);
		// The UPDATE receiver is registered once here and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tingshu.action.UPDATE");
		registerReceiver(localPlayerListReciver, filter);
		
		listview = (ListView)findViewById(R.id.voiceList);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position <= localListAdapter.getCount()) {
					goplay(position);				
				}
				
			}
			
		});
		// The adapter is only attached to the list on restore or in handleMessage, so item clicks
		// cannot arrive before it is built.
		localListAdapter = new LocalListAdapter(this, this, WebTools.show(voiceMap.get("name")));

		HashMap cvt = MyApplication.getInstance().getCvt();
		HashMap cv = MyApplication.getInstance().getCv();
		// This book is the one currently loaded in the player: restore its list and state
		if (cvt != null && WebTools.show(voiceMap.get("id")).equals(WebTools.show(cvt.get("id"))) &&
				WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")) {

			// Rebuilds Voice objects from the shared list maps. Their order matches the positions
			// the player uses.
			List<Voice> list = new ArrayList<Voice>();
			for (int k = 0 ; k < MyApplication.getInstance().getCvlist().size(); k++) {
				Voice tv = new Voice();
				tv.setId(WebTools.show(MyApplication.getInstance().getCvlist().get(k).get("id")));
				tv.setTitle(WebTools.show(MyApplication.getInstance().getCvlist().get(k).get("title")));
				tv.setName(WebTools.show(MyApplication.getInstance().getCvlist().get(k).get("name")));
				tv.setDownurl(WebTools.show(MyApplication.getInstance().getCvlist().get(k).get("downurl")));
				list.add(tv);
				}
			
			localListAdapter.setListItems(list);
			listview.setAdapter(localListAdapter);
			
			// The episode position comes from the current book map, while the total length in
			// milliseconds comes from the current voice map.
			playInfo.setPosition(WebTools.paserInt(WebTools.show(cvt.get("position"))));
			playInfo.setTotalms(WebTools.paserInt(WebTools.show(cv.get("totalms"))));

			playInfo.getTvdurction().setText(StrTime.getTime
			(String.valueOf(playInfo.getTotalms())));
			// Highlights the playing episode. A selection other than -1 is also what enables the
			// transport buttons and seeking.
			localListAdapter.setSelectedPosition(playInfo.getPosition());
			// The icon and flag follow the real media player state, because playback can continue
			// while this screen is closed and reopened.
			if (MyApplication.mediaPlayer.isPlaying()) {
				playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);	
				playInfo.setIsplaying(true); 
			} else {
				playInfo.setIsplaying(false);
				playInfo.getBtplay().setImageResource(R.drawable.desktop_playbt);
				}			
		} else {
			loadFragmentData();
		}
	}
	
	public void initPlayerInfo(){
		broadcastIntent = new Intent();
		playInfo = new PlayerInfo();
		playInfo.setSeekBar((SeekBar) LocalActivity.this
				.findViewById(R.id.my_seekbar));
		playInfo.setTvcurrent((TextView) LocalActivity.this
				.findViewById(R.id.tv_current_time));
		playInfo.setTvdurction((TextView) LocalActivity.this
				.findViewById(R.id.tv_durrction));
		playInfo.setBtprevious((ImageView) LocalActivity.this
				.findViewById(R.id.btn_previous));
		playInfo.setBtplay((ImageView) LocalActivity.this
				.findViewById(R.id.btn_play));
		playInfo.setBtnext((ImageView) LocalActivity.this
				.findViewById(R.id.btn_next));
		playInfo.setBtplaymode((ImageView) LocalActivity.this
				.findViewById(R.id.btnplay_mode));
		// Play mode 1 means single-episode playback. Any other stored value is reset to 0, which
		// means auto-play the next episode.
		if(MyApplication.getInstance().getPlaymode() == 1){
			playInfo.getBtplaymode().setImageResource(R.drawable.desktop_playmodeonly);
		} else {
			MyApplication.getInstance().setPlaymode(0);
			playInfo.getBtplaymode().setImageResource(R.drawable.desktop_playmode);
		}
		// The runner flag is set before the thread starts. The thread gets its own Handler with
		// this activity as callback, so its messages reach handleMessage on the main thread.
		playInfo.setIsrunner(true);
		new PlayingThread(new Handler(LocalActivity.this), playInfo).start();
	}
	private void initPlayerViewListener(){
		playInfo.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Seeks only on user drags of at least 5 points from the last value sent, and only
				// when an episode is selected. For example, if the last seek was 40, a drag to 43
				// is ignored and a drag to 45 sends seekcurr 45. handleMessage moves the bar
				// without changing playInfo's progress, so the comparison is always with the last
				// seek sent.
				if ((fromUser) && (progress - playInfo.getProgress() >= 5 || progress - playInfo.getProgress() <= -5) && localListAdapter.getSelectedPosition() != -1) {
					playInfo.setProgress(progress);
					
					broadcastIntent = new Intent("com.tingshu.action.SEEK");
					broadcastIntent.putExtra("seekcurr", playInfo.getProgress());
					
					sendBroadcast(broadcastIntent);
					seekBar.setProgress(playInfo.getProgress());
				}
			}
		});
		
		playInfo.getBtplay().setOnClickListener(this);
		playInfo.getBtprevious().setOnClickListener(this);
		playInfo.getBtnext().setOnClickListener(this);
		playInfo.getBtplaymode().setOnClickListener(this);
	}
	/**
	 * The database query runs off the UI thread. If it throws, the error is only printed and no
	 * message is posted, so the list stays empty.
	 */
	public void loadFragmentData(){

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {					
					Voicetype vt = new Voicetype();
					vt.setId(WebTools.show(voiceMap.get("id")));
					List<Voice> list = dbutil.getAreadyDown(vt);
	
					// what 0 tells handleMessage to show the list. myHandler was created on the
					// main thread in onCreate, so the list is applied there.
					Message msg = new Message();
					msg.obj = list;
					msg.what = 0;
					myHandler.sendMessage(msg);				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnplay_mode:
			// Incrementing turns 0 into 1, which is single-episode mode. 1 becomes 2, which the
			// else branch resets to 0, so repeated clicks toggle between the two modes.
			MyApplication.getInstance().setPlaymode(MyApplication.getInstance().getPlaymode()+1);
			if(MyApplication.getInstance().getPlaymode() == 1){
				playInfo.getBtplaymode().setImageResource(R.drawable.desktop_playmodeonly);
				Toast.makeText(LocalActivity.this, "已设置为单集播放模式", Toast.LENGTH_LONG).show();
				} else {
					MyApplication.getInstance().setPlaymode(0);
					playInfo.getBtplaymode().setImageResource(R.drawable.desktop_playmode);
					Toast.makeText(LocalActivity.this, "已设置为自动播放下一集模式", Toast.LENGTH_LONG).show();
				}			
			broadcastIntent.setAction("com.tingshu.action.PALY_MODE");
			broadcastIntent.putExtra("play_mode", MyApplication.getInstance().getPlaymode());
			sendBroadcast(broadcastIntent);
			break;
		case R.id.btn_previous:
			
			// Only acts when an episode after the first is selected. The pause icon is shown
			// before the player confirms.
			if (localListAdapter.getSelectedPosition() != -1 && localListAdapter.getSelectedPosition() > 0) {				
				playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);	
				playInfo.setIsplaying(true);
				broadcastIntent.setAction("com.tingshu.action.PREVIOUS");
				sendBroadcast(broadcastIntent);}
			break;
		case R.id.btn_play:
			// Decides between play and pause from the local isplaying flag, not from the media
			// player.
			if (localListAdapter.getSelectedPosition() != -1) {
				if (!playInfo.isIsplaying()) {
					playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
					broadcastIntent.setAction("com.tingshu.action.PLAY");
					playInfo.setIsplaying(true);

				} else {
					broadcastIntent.setAction("com.tingshu.action.PAUSE");
					playInfo.setIsplaying(false);
					playInfo.getBtplay().setImageResource(R.drawable.desktop_playbt);
				}
				sendBroadcast(broadcastIntent);
			}
			break;
			case R.id.btn_next:
				// Requires a selection; the icon is switched to pause at once, as with previous.
				if (localListAdapter.getSelectedPosition() != -1 && localListAdapter.getSelectedPosition() < localListAdapter.getCount()) {					
					playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);	
					playInfo.setIsplaying(true);
					broadcastIntent.setAction("com.tingshu.action.NEXT");
					sendBroadcast(broadcastIntent);}
				break;
			
		}
				
	}

	/**
	 * Makes this book the current one. On the first play, while nothing is selected, it copies
	 * this book's episodes into the shared list as id/downurl/title maps. It sends LISTCHANGED
	 * before JUMP so the player switches lists before jumping to the position.
	 */
	public void goplay(int position) {
		MyApplication.getInstance().setCvt(voiceMap);
		// Nothing selected yet: hand this book's list to the player first
		if (localListAdapter.getSelectedPosition() == -1) {
			MyApplication.getInstance().getCvlist().clear();
				
			for(int k = 0; k < localListAdapter.getListItems().size(); k++){
					HashMap map = new HashMap();
					map.put("id", localListAdapter.getListItems().get(k).getId());
					map.put("downurl", localListAdapter.getListItems().get(k).getDownurl());
					map.put("title", localListAdapter.getListItems().get(k).getTitle());
					MyApplication.getInstance().getCvlist().add(map);
				}  
			Intent intentchange = new Intent("com.tingshu.action.LISTCHANGED");
			intentchange.putExtra("change", 1);
			sendBroadcast(intentchange);
		}

		Intent intent = new Intent("com.tingshu.action.JUMP");
		intent.putExtra("position", position);
		sendBroadcast(intent);
		playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);	
		playInfo.setIsplaying(true);		
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			List<Voice> list = (List<Voice>) msg.obj;	
			// A null or empty result leaves the adapter unattached, so the list view shows
			// nothing.
			if (list !=null && list.size() > 0) {
			localListAdapter.setListItems(list);
			listview.setAdapter(localListAdapter);
			}
		}	
		// Periodic progress update from PlayingThread
		if (msg.what == 20) {
			try {
				if (playInfo.isIsplaying()) {
				// Progress is the percentage of elapsed milliseconds. For example, 30000 of 120000
				// gives 25. A total of 0 throws ArithmeticException, which the catch below
				// absorbs, leaving the bar unchanged.
				int progress = playInfo.getCurms() * 100 / playInfo.getTotalms();
				playInfo.getSeekBar().setProgress(progress);
				playInfo.getTvcurrent().setText(StrTime.gettim(playInfo.getCurms()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return false;
	}

	/**
	 * Give code holding this activity access to the adapter's selection and items.
	 */
	public LocalListAdapter getLocalListAdapter() {
		return localListAdapter;
	}

	/**
	 * Gives code holding this activity the shared player view state.
	 */
	public PlayerInfo getPlayInfo() {
		return playInfo;
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call made in onCreate.
		unregisterReceiver(localPlayerListReciver);
	}

}
