/*
 * Lists a book's chapters page by page, with load-previous and load-next rows, and drives the
 * shared player through broadcasts. onCreateView either adopts the player's list and state when
 * isPlayerBook matches or requests page 1. Page replies (what 0, 1 and 2) update voiceMap's paging
 * keys and the adapter. goplay hands the list to MyApplication and sends JUMP; from then on the
 * fragment counts as the player's list and listens for UPDATE while resumed. A PlayingThread posts
 * what 20 so the seek bar follows playback until onDestroyView clears its run flag.
 */
package com.galmedex.mkl.tingshu.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.VoicePayActivity;
import com.galmedex.mkl.tingshu.adapter.VoiceListAdapter;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.common.Login;
import com.galmedex.mkl.tingshu.music.PlayerInfo;
import com.galmedex.mkl.tingshu.music.PlayerListReciver;
import com.galmedex.mkl.tingshu.music.PlayingThread;
import com.galmedex.mkl.tingshu.music.StrTime;
import com.galmedex.mkl.tingshu.thread.ListThread;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.JsonUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.galmedex.mkl.tingshu.vo.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 在线收听：一本书的章节列表（分页）和播放控制。setVoiceMap must be called before onCreateView.
 * When the book is the player's, voiceMap is the player's cvt and the list is a copy of cvlist in
 * the same order, so UPDATE positions index it; pages added before or after go into both.
 */
public class VoiceListenFragment extends Fragment implements Handler.Callback, View.OnClickListener {

	private View view;
	/**
	 * Holds the book id and the paging keys prepage, nextpage, totalpage and pagenum; goplay hands
	 * it to MyApplication as cvt.
	 */
	private HashMap voiceMap;
	private ListView listview;
	private VoiceListAdapter listAdapter;
	private TextView loadtxt;
	private TextView pretxt;
	private TextView nexttxt;
	private DbUtil dbutil;
	private Handler myHandler;
	private PlayerInfo playInfo;
	/**
	 * Reused for the mode, play, previous and next broadcasts, with its action set again before
	 * each send.
	 */
	private Intent broadcastIntent;
	private PlayerListReciver playerListReciver;
	/**
	 * VIP prompt shown by canplay when a signed-in user without VIP picks a paid chapter.
	 */
	private AlertDialog confirmDialog;
	// true once the list is the player's list (cvlist); only then is the UPDATE receiver registered
	private boolean isplayerlist = false;
	/**
	 * Keeps the UPDATE receiver from being registered or unregistered twice.
	 */
	private boolean registered = false;
	/**
	 * True while a page request is in flight; loadpage ignores calls until a page reply clears it.
	 */
	private boolean loaddata = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_voicelisten, container, false);
		dbutil = new DbUtil(getActivity());
		myHandler = new Handler(this);
		loadtxt = (TextView) view.findViewById(R.id.voiceloadtxt);
		listview = (ListView) view.findViewById(R.id.voiceList);
		// 上一页、下一页放在列表的头和尾
		View preview = inflater.inflate(R.layout.fragment_voicelisten_more, null);
		pretxt = (TextView) preview.findViewById(R.id.voicemoretxt);
		pretxt.setText("加载上一页");
		pretxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads the page number stored as prepage; the reply is handled as what 1.
				loadpage("1", WebTools.paserInt(WebTools.show(voiceMap.get("prepage"))));
			}
		});
		View nextview = inflater.inflate(R.layout.fragment_voicelisten_more, null);
		nexttxt = (TextView) nextview.findViewById(R.id.voicemoretxt);
		nexttxt.setText("加载下一页");
		nexttxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads the page number stored as nextpage; the reply is handled as what 2.
				loadpage("2", WebTools.paserInt(WebTools.show(voiceMap.get("nextpage"))));
			}
		});
		// Header and footer are added as unselectable, so item clicks come only from chapter rows.
		listview.addHeaderView(preview, null, false);
		listview.addFooterView(nextview, null, false);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Example: with one header, list position 3 is chapter index 2; the range check
				// also rejects the footer position.
				int p = position - listview.getHeaderViewsCount();
				if (p >= 0 && p < listAdapter.getCount()) {
					goplay(p);
				}
			}
		});
		listAdapter = new VoiceListAdapter(getActivity(), this, dbutil);
		// initPlayerInfo must run first, because initPlayerViewListener attaches listeners to the
		// views it stores in playInfo.
		initPlayerInfo();
		initPlayerViewListener();
		initConfirmDialog();
		playerListReciver = new PlayerListReciver(this);

		HashMap cvt = MyApplication.getInstance().getCvt();
		HashMap cv = MyApplication.getInstance().getCv();
		// This book is the one loaded in the player: show the player's list and state
		if (isPlayerBook(voiceMap) && MyApplication.getInstance().getCvlist().size() > 0) {
			// With voiceMap set to cvt, later page loads write their paging keys and position
			// straight into the player's table.
			voiceMap = cvt;
			isplayerlist = true;
			// The adapter gets its own ArrayList holding the same map objects, so the isdown tags
			// set below are also visible through cvlist.
			listAdapter.setListItems(new ArrayList<HashMap>(MyApplication.getInstance().getCvlist()));
			for (int i = 0; i < listAdapter.getCount(); i++) {
				listAdapter.getListItems().get(i).put("isdown", dbutil.isDown(WebTools.show(listAdapter.getListItems().get(i).get("id"))));
			}
			listview.setAdapter(listAdapter);
			loadtxt.setVisibility(View.GONE);
			// Restores the playing chapter and, when cv exists, its total length, so the duration
			// label is filled before any progress message.
			playInfo.setPosition(WebTools.paserInt(WebTools.show(cvt.get("position"))));
			if (cv != null) {
				playInfo.setTotalms(WebTools.paserInt(WebTools.show(cv.get("totalms"))));
				playInfo.getTvdurction().setText(StrTime.getTime(String.valueOf(playInfo.getTotalms())));
			}
			listAdapter.setSelectedPosition(playInfo.getPosition());
			// The play button reflects the shared MediaPlayer's current state.
			if (MyApplication.mediaPlayer.isPlaying()) {
				playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
				playInfo.setIsplaying(true);
			} else {
				playInfo.setIsplaying(false);
				playInfo.getBtplay().setImageResource(R.drawable.desktop_playbt);
			}
			showmore();
		} else {
			// Any other book starts at page 1, and loadtxt stays visible until the reply.
			loadpage("0", 1);
		}
		return view;
	}

	private void initPlayerInfo() {
		broadcastIntent = new Intent();
		playInfo = new PlayerInfo();
		playInfo.setSeekBar((SeekBar) view.findViewById(R.id.my_seekbar));
		playInfo.setTvcurrent((TextView) view.findViewById(R.id.tv_current_time));
		playInfo.setTvdurction((TextView) view.findViewById(R.id.tv_durrction));
		playInfo.setBtprevious((ImageView) view.findViewById(R.id.btn_previous));
		playInfo.setBtplay((ImageView) view.findViewById(R.id.btn_play));
		playInfo.setBtnext((ImageView) view.findViewById(R.id.btn_next));
		playInfo.setBtplaymode((ImageView) view.findViewById(R.id.btnplay_mode));
		// Any mode other than 1 is normalised to 0, so after this the mode is 0 or 1.
		if (MyApplication.getInstance().getPlaymode() == 1) {
			playInfo.getBtplaymode().setImageResource(R.drawable.desktop_playmodeonly);
		} else {
			MyApplication.getInstance().setPlaymode(0);
			playInfo.getBtplaymode().setImageResource(R.drawable.desktop_playmode);
		}
		// isrunner is set before the thread starts and cleared in onDestroyView; the thread's
		// handler is bound to this fragment, so its what-20 messages reach handleMessage.
		playInfo.setIsrunner(true);
		new PlayingThread(new Handler(this), playInfo).start();
	}

	private void initPlayerViewListener() {
		playInfo.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// As on LocalActivity: user drags of at least 5, once a chapter is selected
				if ((fromUser) && (progress - playInfo.getProgress() >= 5 || progress - playInfo.getProgress() <= -5) && listAdapter.getSelectedPosition() != -1) {
					// Example: with stored progress 40, a drag to 43 is ignored, while a drag to
					// 46 is sent as SEEK with 46 and becomes the stored progress.
					playInfo.setProgress(progress);
					broadcastIntent = new Intent("com.tingshu.action.SEEK");
					broadcastIntent.putExtra("seekcurr", playInfo.getProgress());
					getActivity().sendBroadcast(broadcastIntent);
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
	 * code "0" the first page, "1" the page before the list, "2" the page after it.
	 */
	private void loadpage(String code, int pagenum) {
		// Only one page request runs at a time; a tap while one is in flight is dropped, not
		// queued.
		if (loaddata) {
			return;
		}
		loaddata = true;
		Page page = new Page();
		// The request is keyed by the book id, and the direction code travels in ordercolumn.
		page.setTypeId(WebTools.show(voiceMap.get("id")));
		page.setPageNum(pagenum);
		page.setOrdercolumn(code);
		new ListThread(myHandler, "voicelist", page).start();
	}

	// 有上一页或下一页时显示对应的加载按钮
	private void showmore() {
		int prepage = WebTools.paserInt(WebTools.show(voiceMap.get("prepage")));
		int nextpage = WebTools.paserInt(WebTools.show(voiceMap.get("nextpage")));
		int totalpage = WebTools.paserInt(WebTools.show(voiceMap.get("totalpage")));
		// Example: prepage 0, nextpage 3 and totalpage 5 hide the previous row and show the next
		// row; nextpage 6 would hide it too.
		pretxt.setVisibility(prepage >= 1 ? View.VISIBLE : View.GONE);
		nexttxt.setVisibility(nextpage > 1 && nextpage <= totalpage ? View.VISIBLE : View.GONE);
	}

	public void goplay(int position) {
		// A blocked chapter returns here, before voiceMap or the player is changed.
		if (!canplay(listAdapter.getListItems().get(position))) {
			return;
		}
		// state "1" lets isPlayerBook recognise this book when the fragment is created again.
		voiceMap.put("state", "1");
		MyApplication.getInstance().setCvt(voiceMap);
		// This book's list is not the player's yet: hand it over before the jump
		if (!isplayerlist) {
			// Cleared and refilled in place, so the player's list object stays the same while its
			// contents become this book's chapters.
			MyApplication.getInstance().getCvlist().clear();
			MyApplication.getInstance().getCvlist().addAll(listAdapter.getListItems());
			Intent intentchange = new Intent("com.tingshu.action.LISTCHANGED");
			intentchange.putExtra("change", 1);
			getActivity().sendBroadcast(intentchange);
			// From here on, loaded pages are also added to cvlist, and UPDATE broadcasts are
			// received.
			isplayerlist = true;
			registerReciver();
		}
		Intent intent = new Intent("com.tingshu.action.JUMP");
		intent.putExtra("position", position);
		getActivity().sendBroadcast(intent);
		playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
		playInfo.setIsplaying(true);
	}

	/**
	 * A chapter whose vid is not "0" needs VIP: a guest gets the login dialog, a user the VIP prompt.
	 */
	public boolean canplay(HashMap map) {
		if (WebTools.show(map.get("vid")).equals("0") || ishy().equals("1")) {
			return true;
		}
		// Not free and no VIP: nothing plays, and a guest or a signed-in user gets the matching
		// dialog.
		if (MyApplication.getInstance().getCurrentUser().getUserid().equals("")) {
			Login login = new Login(getActivity());
			login.getLoginDialog().show();
		} else {
			confirmDialog.show();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// The adapter's selected index, where -1 means no chapter is selected; previous, play and
		// next all depend on it.
		int sel = listAdapter.getSelectedPosition();
		switch (v.getId()) {
		case R.id.btnplay_mode:
			// Stepping from 0 to 1 selects single-chapter mode, and any other result wraps back to
			// 0, so the button toggles between the two.
			MyApplication.getInstance().setPlaymode(MyApplication.getInstance().getPlaymode() + 1);
			if (MyApplication.getInstance().getPlaymode() == 1) {
				playInfo.getBtplaymode().setImageResource(R.drawable.desktop_playmodeonly);
				Toast.makeText(getActivity(), "已设置为单集播放模式", Toast.LENGTH_LONG).show();
			} else {
				MyApplication.getInstance().setPlaymode(0);
				playInfo.getBtplaymode().setImageResource(R.drawable.desktop_playmode);
				Toast.makeText(getActivity(), "已设置为自动播放下一集模式", Toast.LENGTH_LONG).show();
			}
			broadcastIntent.setAction("com.tingshu.action.PALY_MODE");
			broadcastIntent.putExtra("play_mode", MyApplication.getInstance().getPlaymode());
			getActivity().sendBroadcast(broadcastIntent);
			break;
		case R.id.btn_previous:
			// Acts only when a chapter exists before the selection and may be played; PREVIOUS is
			// sent without an index.
			if (sel > 0 && canplay(listAdapter.getListItems().get(sel - 1))) {
				playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
				playInfo.setIsplaying(true);
				broadcastIntent.setAction("com.tingshu.action.PREVIOUS");
				getActivity().sendBroadcast(broadcastIntent);
			}
			break;
		case R.id.btn_play:
			if (sel != -1) {
				// Toggles on the fragment's own isplaying flag, not on the MediaPlayer's state.
				if (!playInfo.isIsplaying()) {
					playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
					broadcastIntent.setAction("com.tingshu.action.PLAY");
					playInfo.setIsplaying(true);
				} else {
					broadcastIntent.setAction("com.tingshu.action.PAUSE");
					playInfo.setIsplaying(false);
					playInfo.getBtplay().setImageResource(R.drawable.desktop_playbt);
				}
				getActivity().sendBroadcast(broadcastIntent);
			}
			break;
		case R.id.btn_next:
			// Next needs a selection that is not the last loaded chapter and a following chapter
			// that may be played.
			if (sel != -1 && sel < listAdapter.getCount() - 1 && canplay(listAdapter.getListItems().get(sel + 1))) {
				playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
				playInfo.setIsplaying(true);
				broadcastIntent.setAction("com.tingshu.action.NEXT");
				getActivity().sendBroadcast(broadcastIntent);
			}
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// what 0: first page; 1: the page before the list; 2: the page after it
		if (msg.what == 0 || msg.what == 1 || msg.what == 2) {
			// Cleared before parsing, so a failed reply still allows another request.
			loaddata = false;
			String json = WebTools.show(msg.getData().getString("json"));
			// An empty reply skips parsing and is handled like an empty page.
			List<HashMap> list = json.equals("") ? null : JsonUtil.getJsonListByKey(json, "voicelist");
			if (list == null || list.size() <= 0) {
				if (msg.what == 0) {
					loadtxt.setText("获取服务器数据出现错误！");
				} else {
					Toast.makeText(getActivity().getApplicationContext(), "获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
				}
				return false;
			}
			for (int i = 0; i < list.size(); i++) {
				list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
			}
			if (msg.what == 0) {
				// A first page resets paging: prepage 0 hides the previous row and nextpage 2
				// points at the following page.
				voiceMap.put("prepage", "0");
				voiceMap.put("nextpage", "2");
				voiceMap.put("pagenum", "1");
				voiceMap.put("totalpage", JsonUtil.getJsonValue(json, "totalpage"));
				listAdapter.setListItems(list);
				listview.setAdapter(listAdapter);
				loadtxt.setVisibility(View.GONE);
			}
			if (msg.what == 1) {
				// Example: prepage 3 becomes 2 once page 3 is put in front, so the next previous
				// tap fetches page 2.
				voiceMap.put("prepage", String.valueOf(WebTools.paserInt(WebTools.show(voiceMap.get("prepage"))) - 1));
				listAdapter.getListItems().addAll(0, list);
				if (isplayerlist) {
					// The playing chapter moves down by the added page; the player keeps it
					int current = WebTools.paserInt(WebTools.show(voiceMap.get("position"))) + list.size();
					// cvlist gets the same page at its front, so its indices stay equal to the
					// adapter's.
					MyApplication.getInstance().getCvlist().addAll(0, list);
					voiceMap.put("position", current);
					playInfo.setPosition(current);
					listAdapter.setSelectedPosition(current);
					// LISTCHANGED carries the shifted index as current.
					listchanged(current);
				}
			}
			if (msg.what == 2) {
				// Example: nextpage 3 becomes 4 once page 3 is appended.
				voiceMap.put("nextpage", String.valueOf(WebTools.paserInt(WebTools.show(voiceMap.get("nextpage"))) + 1));
				listAdapter.getListItems().addAll(list);
				if (isplayerlist) {
					MyApplication.getInstance().getCvlist().addAll(list);
					// Appending at the end leaves the playing index unchanged, so the stored
					// position is sent as it is.
					listchanged(WebTools.paserInt(WebTools.show(voiceMap.get("position"))));
				}
			}
			// Runs for all three page kinds after the list changes; showmore then recomputes which
			// load rows to show.
			listAdapter.notifyDataSetChanged();
			showmore();
		}
		// Periodic progress update from PlayingThread
		if (msg.what == 20) {
			try {
				if (playInfo.isIsplaying()) {
					// Progress is a percentage. Example: 30000 of 120000 ms gives 25. A zero total
					// throws ArithmeticException, which the catch prints.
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

	private void listchanged(int current) {
		Intent intentchange = new Intent("com.tingshu.action.LISTCHANGED");
		intentchange.putExtra("change", 1);
		intentchange.putExtra("current", current);
		getActivity().sendBroadcast(intentchange);
	}

	/** Whether the book map is the online book the player holds (ViewActivity opens on its chapters). */
	public static boolean isPlayerBook(HashMap map) {
		HashMap cvt = MyApplication.getInstance().getCvt();
		// False when there is no cvt, when the ids differ, or when cvt's state is "0".
		return cvt != null && WebTools.show(map.get("id")).equals(WebTools.show(cvt.get("id")))
				&& !WebTools.show(cvt.get("state")).equals("0");
	}

	// 章节序号：列表从第 prepage+1 页开始
	public int getZj(int position) {
		// Example: prepage 2 and pagesize 20 make list position 5 chapter number 46.
		return WebTools.paserInt(WebTools.show(voiceMap.get("prepage"))) * WebTools.paserInt(WebTools.show(voiceMap.get("pagesize"))) + position + 1;
	}

	public String ishy() {
		String isvip = "0";
		try {
			// A state other than "1", or any exception such as a null state, leaves "0".
			if (MyApplication.getInstance().getCurrentUser().getState().equals("1")) {
				isvip = "1";
			}
		} catch (Exception e) {
		}
		return isvip;
	}

	private void initConfirmDialog() {
		View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm, null);
		// Built once per view, so canplay can show the same dialog again and again.
		confirmDialog = new AlertDialog.Builder(getActivity()).create();
		confirmDialog.setView(layout, 0, 0, 0, 0);
		TextView tv = (TextView) layout.findViewById(R.id.confirmtitle);
		tv.setText("收听提示");
		TextView tv1 = (TextView) layout.findViewById(R.id.confirmcontent);
		tv1.setText("开通vip会员后可收听本集小说，您可点击会员充值成为vip会员");
		TextView positive = (TextView) layout.findViewById(R.id.positive_btn);
		positive.setText("取消");
		LinearLayout btnll = (LinearLayout) layout.findViewById(R.id.positive_btn_layout);
		// The button labelled cancel only dismisses; the other one also opens VoicePayActivity.
		btnll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		TextView negtive = (TextView) layout.findViewById(R.id.negtive_btn);
		negtive.setText("会员充值");
		LinearLayout negtivebtnll = (LinearLayout) layout.findViewById(R.id.negtive_btn_layout);
		negtivebtnll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				startActivity(new Intent(v.getContext(), VoicePayActivity.class));
			}
		});
	}

	private void registerReciver() {
		if (registered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tingshu.action.UPDATE");
		// From API 33 the export flag is required; RECEIVER_NOT_EXPORTED lets it receive UPDATE
		// only from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(playerListReciver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(playerListReciver, filter);
		}
		registered = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// After a pause, the receiver is registered again only for a list already handed to the
		// player.
		if (isplayerlist) {
			registerReciver();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with registerReciver; UPDATE broadcasts sent while the fragment is paused are not
		// received.
		if (registered) {
			getActivity().unregisterReceiver(playerListReciver);
			registered = false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the run flag that initPlayerInfo set on the playInfo given to PlayingThread.
		playInfo.setIsrunner(false);
	}

	public PlayerInfo getPlayInfo() {
		return playInfo;
	}

	public VoiceListAdapter getListAdapter() {
		return listAdapter;
	}

	public HashMap getVoiceMap() {
		return voiceMap;
	}

	public void setVoiceMap(HashMap voiceMap) {
		this.voiceMap = voiceMap;
	}
}
