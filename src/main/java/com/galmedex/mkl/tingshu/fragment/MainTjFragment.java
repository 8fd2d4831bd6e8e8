/*
 * Builds the home recommendation screen in code from server JSON and pages in further category
 * recommendations as the user scrolls. onCreateView inflates the layout, initview wires the views
 * and creates myHandler, and then a MainThread fetch posts the home JSON back as message 0.
 * handleMessage builds the ad, weekly-hot, topic, latest, broadcaster and new-book sections on a
 * worker thread into mainlayoutpanel. Message 10 then attaches that tree and starts loading every
 * image queued in allpiclist. Reaching the bottom or tapping the footer calls loadmore, which runs
 * one category page at a time through message 1, loadTj and message 11, guarded by loaddata and
 * bounded by categorysize. Tapping a cover starts translateUtil with myHandler, and message 80
 * installs a voicelist reply as the application's shared current list and broadcasts the change.
 */
package com.galmedex.mkl.tingshu.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.view.BorderScrollView;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.http.HttpUtil;
import com.galmedex.mkl.tingshu.ViewActivity;
import com.galmedex.mkl.tingshu.WebViewActivity;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.common.DownloadApk;
import com.galmedex.mkl.tingshu.thread.MainThread;
import com.galmedex.mkl.tingshu.util.AppUtil;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.DipPixUtil;
import com.galmedex.mkl.tingshu.util.JsonUtil;
import com.galmedex.mkl.tingshu.util.OpenVoiceUtil;
import com.galmedex.mkl.tingshu.util.TranslateUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.galmedex.mkl.tingshu.vo.Page;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own Handler.Callback, so every handler it creates sends fetch replies and
 * build-done signals to handleMessage, where the message code decides the branch.
 */
public class MainTjFragment extends Fragment implements Handler.Callback {

	/**
	 * maintjll is the inflated parent that receives finished panels. loadAd rebuilds
	 * mainlayoutpanel as the root of the home sections. Each of the other panels holds one section
	 * while it is being built, until it is added to its parent.
	 */
	private LinearLayout maintjll, mainlayoutpanel, zxlayoutpanel,
			tjlayoutpanel, bylayoutpanel, ztlayoutpanel, adlayoutpanel;
	/**
	 * loadRl is the loading overlay, hidden once the home sections are attached. rlmore is the
	 * load-more footer, which stays GONE until then.
	 */
	private RelativeLayout loadRl,rlmore;
	private ProgressBar loadpb;
	/**
	 * loadtxt shows the server-error text when the home fetch or build fails. loadmoretxt shows
	 * the end text once every category page has been requested.
	 */
	private TextView loadtxt,loadmoretxt;
	/**
	 * Created in initview. MainThread, the build threads and translateUtil all report back through
	 * it, so it must exist before the first fetch in onCreateView is started.
	 */
	private Handler myHandler;
	/**
	 * Used only by message 80, to flag each voice of a new list with its isdown state.
	 */
	private DbUtil dbutil;
	/**
	 * Used by the ad card when its types value is 2.
	 */
	private DownloadApk dapk;
	/**
	 * Pending image bindings. Each entry pairs a picurl string with the ImageView stored under
	 * imgview. The builders add entries on a worker thread, and messages 10 and 11 walk the list
	 * on the main thread. loadTj clears it first, so a page reloads only its own covers.
	 */
	private List<HashMap> allpiclist;// 推荐图片

	/**
	 * Shared ImageLoader options: reset the view before loading, cache on disk, scale exactly to
	 * the view size, decode as RGB_565 (two bytes per pixel), honour EXIF orientation and fade in
	 * over 300 ms.
	 */
	private DisplayImageOptions options;
	/**
	 * Reports when the scroll reaches its bottom edge, which triggers the same paging as a tap on
	 * the footer.
	 */
	private
	BorderScrollView borderScrollView;
	/**
	 * Paging guard. It is set by loadmore and cleared only when a page is attached (message 11) or
	 * a reply is empty (message 1), so repeated bottom events during one fetch start a single
	 * request. Past the last page nothing clears it, and later triggers do nothing.
	 */
	private boolean loaddata = false;
	/**
	 * Next category page to request. It starts at 1 and advances only after a page has been
	 * attached.
	 */
	private int categoryindex=1;
	/**
	 * Number of category pages. The default is 16, and the categorysize value of the home reply
	 * replaces it. With 16, pages 1 to 16 are fetched, and once categoryindex reaches 17 loadmore
	 * shows the end text instead of fetching.
	 */
	private int categorysize=16;
	/**
	 * One instance is shared by every cover tap. Each tap resets its position, page and handler
	 * before calling playTranslate.
	 */
	private TranslateUtil translateUtil;
	/**
	 * Pixel size of the screen, read once in initview. All image heights are fractions of
	 * screenWidth: at 1080 px the ad banner is 360 px tall, topic and broadcaster images are 270
	 * px, and list covers are 180 px plus margins.
	 */
	private int screenWidth,screenHeight;
	/**
	 * After the first cover tap, this holds that tapped item's own map, which message 80 fills
	 * with paging keys and hands to the application.
	 */
	private HashMap voiceMap=new HashMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root is kept in the view field because initview finds every child through it, so
		// inflation has to come first.
		view = inflater.inflate(R.layout.fragment_main_tj, container, false);

		// Built from the activity before initview. Only message 80 reads it.
		dbutil = new DbUtil(this.getActivity());

		LinearLayout searchll = (LinearLayout) view.findViewById(R.id.searchll);
		// Tapping the search bar opens the search list through OpenVoiceUtil, passing frameUtil's
		// getL3 container and its manager from the application singleton.
		searchll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenVoiceUtil.openSearchList(MyApplication.getInstance().frameUtil.getL3(),
						MyApplication.getInstance().getFrameUtil().getManager());

			}
		});

		// Created here so the ad card's click listener can start a download.
		dapk = new DownloadApk(this.getActivity());

		// initview must run before the fetch below. It creates myHandler, and the MainThread
		// constructor receives that field's current value.
		initview();

		// The home reply arrives as message 0 on myHandler, with the JSON string under json in the
		// data bundle.
		new MainThread(myHandler, "main").start();// 开启线程获取首页数据



		return view;
	}

	private void initview() {
		// Screen size in pixels. It has to be known before any builder runs, because every image
		// size is derived from it.
		screenWidth=AppUtil.getWidth(getActivity());
		screenHeight=AppUtil.getHeight(getActivity());
		allpiclist=new ArrayList<HashMap>();
		// The handler binds to the looper of the calling thread, which is the main thread in a
		// Fragment lifecycle call, so handleMessage branches may touch views directly.
		myHandler = new Handler(this);
		maintjll = (LinearLayout) view.findViewById(R.id.maintjll);
		loadRl = (RelativeLayout) view.findViewById(R.id.loadRl);
		loadpb = (ProgressBar) view.findViewById(R.id.loadpb);
		loadtxt = (TextView) view.findViewById(R.id.loadtxt);
		rlmore = (RelativeLayout) view.findViewById(R.id.rlmore);
		// The footer is a second paging trigger beside the scroll bottom. Both check loaddata
		// first.
		rlmore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!loaddata){
					loadmore();
				}
			}
		});
		loadmoretxt=(TextView)view.findViewById(R.id.loadmoretxt);
		// Kept hidden until message 10 attaches the home sections.
		rlmore.setVisibility(View.GONE);

		borderScrollView=(BorderScrollView)view.findViewById(R.id.scroll_view);
		// Only the bottom edge matters. Reaching the top does nothing.
		borderScrollView.setOnBorderListener(new BorderScrollView.OnBorderListener() {

			@Override
			public void onTop() {

			}

			@Override
			public void onBottom() {
				// The same guard as the footer, so a scroll that repeatedly reports the bottom
				// during one fetch asks only once.
				if(!loaddata){
					loadmore();
				}
			}
		});


		// Built once and reused for every image in messages 10 and 11.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// Holds the cover-tap settings between taps.
		translateUtil = new TranslateUtil();


}

	/**
	 * Sets the guard before checking the bound, so once past the last page the flag stays set and
	 * both triggers become no-ops after the end text is shown. Each request gets a fresh handler
	 * on the calling thread with this fragment as its callback.
	 */
	private void loadmore() {
		loaddata=true;
		if(categoryindex<=categorysize){
			// The reply for page categoryindex comes back as message 1.
			new MainThread(new Handler(this), "mainvoice",categoryindex).start();
		}else{
			loadmoretxt.setText("已经到底了！");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {

			// The bundle value passes through WebTools.show. An empty result counts as a failed
			// fetch and is reported in loadtxt.
			String json = WebTools.show(msg.getData().getString("json"));

			if (!json.equals("")) {
				// The page count is read on the main thread before the build thread starts.
				categorysize=WebTools.paserInt(JsonUtil.getJsonValue(json, "categorysize"));
				// Sections are built off the main thread and attached later in message 10. The
				// call order fixes the on-screen order. loadAd must come first because it creates
				// mainlayoutpanel, which the other builders add to.
				new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							loadAd(json);
							List<HashMap> phlist = JsonUtil.getJsonListByKey(
									json, "phlist");// 获得热点数据
							loadUpdateList(phlist,"本周最热");

							loadZt(json);


							List<HashMap> updatelist = JsonUtil.getJsonListByKey(
									json, "updatelist");// 获得更新数据
							loadUpdateList(updatelist,"最新更新");

							loadBy(json);

							List<HashMap> zxlist = JsonUtil.getJsonListByKey(// 新书上架
									json, "zxlist");
							loadUpdateList(zxlist,"新书上架");


							// Signals completion. When message 10 runs, allpiclist holds every
							// image of the home sections.
							Message msg = new Message();
							msg.what = 10;
							myHandler.sendMessage(msg);
						} catch (Exception e) {
							// the views are touched on the UI thread
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									loadtxt.setText("获取服务器数据出现错误！");
									loadpb.setVisibility(View.GONE);
								}
							});
						}

					}
				}).start();

			} else {
				// This branch already runs on the main thread, so the error is shown directly
				// rather than posted.
				loadtxt.setText("获取服务器数据出现错误！");
				loadpb.setVisibility(View.GONE);
			}
		}
		if (msg.what == 1) {
			// A category page reply, read the same way as the home reply.
			String json = WebTools.show(msg.getData().getString("json"));

			if (!json.equals("")) {
				new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							// loadTj rethrows its failures, so a bad page reaches the catch below
							// and its half-built panel is never attached.
							loadTj(json);


							Message msg = new Message();
							// Message 11 attaches tjlayoutpanel, which loadTj has just built.
							msg.what = 11;
							myHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// handled as an empty reply, which lets load more ask again
							myHandler.sendEmptyMessage(1);
						}

					}
				}).start();

			} else {
				// The guard is cleared without advancing categoryindex, so the next trigger
				// requests the same page.
				loaddata=false;
			}
		}
		//首页数据加载完成
		if (msg.what == 10) {
			// Attaches the whole home tree in one step on the main thread.
			maintjll.addView(mainlayoutpanel);// 添加到主布局

			loadRl.setVisibility(View.GONE);
			// Paging is offered only from this point, once the home sections are visible.
			rlmore.setVisibility(View.VISIBLE);

			//循环引用图片
			for(int i=allpiclist.size()-1;i>=0;i--){
				// Each queued entry first gets its url as the view's tag and then an ImageLoader
				// request with the shared options.
				final HashMap map=allpiclist.get(i);
				ImageView iv=(ImageView)map.get("imgview");
				iv.setTag(WebTools.show(map.get("picurl")));
				ImageLoader.getInstance().displayImage(WebTools.show(map.get("picurl")), iv, options);
			}
		}
		//加载推荐数据
		if (msg.what == 11) {
			// Each page is appended below the earlier pages, so the screen grows as pages arrive.
			maintjll.addView(tjlayoutpanel);// 添加到主布局

			loaddata=false;
			// Advanced only here, after a successful attach. The empty-reply branch leaves it
			// unchanged.
			categoryindex++;

			//循环引用图片
			for(int i=allpiclist.size()-1;i>=0;i--){
				// allpiclist was cleared at the start of loadTj, so only this page's covers are
				// requested again.
				final HashMap map=allpiclist.get(i);
				ImageView iv=(ImageView)map.get("imgview");
				iv.setTag(WebTools.show(map.get("picurl")));
				ImageLoader.getInstance().displayImage(WebTools.show(map.get("picurl")), iv, options);

			}
		}

		//打开收听
		if (msg.what == 80) {

			// The voice list reply that follows a cover tap. Its JSON is read the same way as the
			// other replies.
			String json = WebTools.show(msg.getData().getString("json"));// 获取返回值记录下来

			if (!json.equals("")) {
				List<HashMap> list = JsonUtil.getJsonListByKey(json, "voicelist");
				// A reply without a voicelist ends here and changes nothing.
				if (list == null) {
					return false;
				}
				// Each voice is flagged under isdown with dbutil.isDown of its id before the list
				// is published.
				for(int i=0;i<list.size();i++){
					list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
				}
				// The new list starts on page 1, so the previous page is 0 and the next is 2.
				// totalpage comes from the reply, and state is set to 1.
				voiceMap.put("prepage", "0");
				voiceMap.put("nextpage", "2");
				voiceMap.put("pagenum", "1");
				voiceMap.put("totalpage", JsonUtil.getJsonValue(json, "totalpage"));
				voiceMap.put("state", "1");
				// The shared current list is cleared and refilled in reply order rather than
				// swapped for a new object.
				MyApplication.getInstance().setCvt(voiceMap);
				MyApplication.getInstance().getCvlist().clear();
				for (int i = 0; i < list.size(); i++) {
					MyApplication.getInstance().getCvlist().add(list.get(i));
				}
				// Two broadcasts follow: a list-changed notice with change 1, then a jump to
				// position 0, the first voice of the new list.
				Intent intentchange = new Intent("com.tingshu.action.LISTCHANGED");
				intentchange.putExtra("change", 1);
				MyApplication.context.sendBroadcast(intentchange);
				Intent intent2 = new Intent("com.tingshu.action.JUMP");
				intent2.putExtra("position", 0);
				MyApplication.context.sendBroadcast(intent2);
			}
		}
		return false;
	}
	/*
	 * 加载广告
	 */
	private void loadAd(String json) {
		// Creates mainlayoutpanel afresh, so it must run before the other home builders. Only the
		// first ad entry is shown, as a titled card holding a full-width banner. Any failure is
		// swallowed and the card is left out.
		try{
			mainlayoutpanel = new LinearLayout(getActivity()
					.getApplicationContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mainlayoutpanel.setGravity(Gravity.CENTER_VERTICAL);
			mainlayoutpanel.setOrientation(LinearLayout.VERTICAL);
			mainlayoutpanel.setLayoutParams(layoutParams);

			List<HashMap> adlist = JsonUtil.getJsonListByKey(json,
					"ad");

			//----------------------------定义dip----------------------------------
			int dip1 = DipPixUtil.dip2px(this.getActivity()
					.getApplicationContext(), 1);
			int dip2 = DipPixUtil.dip2px(this.getActivity()
					.getApplicationContext(), 2);
			int dip5 = DipPixUtil.dip2px(this.getActivity()
					.getApplicationContext(), 5);// 分割高度

			int dip8 = DipPixUtil.dip2px(getActivity()
					.getApplicationContext(), 8);// 指向图标距左边距离
			int dip20 = DipPixUtil.dip2px(getActivity()
					.getApplicationContext(), 20);// 小标记的距离左边距离
			//----------------------------定义dip----------------------------------

			if (adlist.size() > 0) {
				final HashMap map = adlist.get(0);
				adlayoutpanel = new LinearLayout(getActivity()
						.getApplicationContext());
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				adlayoutpanel.setGravity(Gravity.CENTER_VERTICAL);
				adlayoutpanel.setOrientation(LinearLayout.VERTICAL);
				adlayoutpanel.setBackgroundColor(Color.WHITE);
				// The bottom margin of dip5 leaves a gap between this card and the next section.
				layoutParams1.setMargins(0, 0, 0, dip5);
				adlayoutpanel.setLayoutParams(layoutParams1);


				// 分割线
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, dip1);
				ImageView line = new ImageView(getActivity()
						.getApplicationContext());
				line.setBackgroundColor(Color.parseColor("#F7F7F7"));
				line.setLayoutParams(layoutParams2);
				adlayoutpanel.addView(line);

				// 小标题层
				RelativeLayout rlayout = new RelativeLayout(getActivity()
						.getApplicationContext());
				RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, dip20 * 2);
				rlayout.setLayoutParams(rlayoutParams);

				// 指示标记
				RelativeLayout.LayoutParams rclayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The arrow sits dip8 from the left edge, and the title at dip20, so the title
				// starts just after the arrow.
				rclayoutParams.setMargins(dip8, dip5, 0, 0);
				rclayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				ImageView imageView = new ImageView(getActivity()
						.getApplicationContext());
				imageView.setImageResource(R.drawable.tjarrow);
				imageView.setLayoutParams(rclayoutParams);
				rlayout.addView(imageView);

				// 文字标题
				RelativeLayout.LayoutParams rclayoutParams1 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rclayoutParams1.setMargins(dip20, 0, 0, 0);
				rclayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
				TextView textView = new TextView(getActivity()
						.getApplicationContext());
				textView.setText("应用推荐");
				textView.setTextColor(Color.parseColor("#ff000000"));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				textView.setLayoutParams(rclayoutParams1);
				rlayout.addView(textView);

				adlayoutpanel.addView(rlayout);

				// 分割线
				layoutParams2 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, dip1);
				line = new ImageView(getActivity()
						.getApplicationContext());
				line.setBackgroundColor(Color.parseColor("#F7F7F7"));
				line.setLayoutParams(layoutParams2);
				adlayoutpanel.addView(line);

				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
				LinearLayout layoutpanel = new LinearLayout(getActivity()
						.getApplicationContext());
				layoutpanel.setGravity(Gravity.CENTER_VERTICAL);
				layoutpanel.setOrientation(LinearLayout.VERTICAL);
				layoutpanel.setLayoutParams(layoutParams3);


				//----------------------------图片----------------------------------
				LinearLayout.LayoutParams layoutParamsItem1 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, screenWidth / 3);
				final ImageView ztPic = new ImageView(getActivity()
						.getApplicationContext());
				ztPic.setImageResource(R.drawable.friends_sends_pictures_no);
				ztPic.setScaleType(ImageView.ScaleType.FIT_XY);
				ztPic.setLayoutParams(layoutParamsItem1);
				ztPic.setPadding(dip2, dip2, dip2, dip2);
				layoutpanel.addView(ztPic);
				layoutpanel.setBackgroundResource(R.drawable.listbg);
				// The whole cell is the tap target. When types is 1, the url opens in
				// WebViewActivity along with the name. When it is 2, url and name go to dapk. Any
				// other value does nothing.
				layoutpanel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(WebTools.show(map.get("types")).equals("1")){
							Intent intent = new Intent(v.getContext(),
									WebViewActivity.class);
							intent.putExtra("url", WebTools.show(map.get("url")));
							intent.putExtra("name", WebTools.show(map.get("name")));
							startActivity(intent);
						}
						if(WebTools.show(map.get("types")).equals("2")){
							dapk.down(WebTools.show(map.get("url")), WebTools.show(map.get("name")));
						}

					}
				});
				HashMap picmap=new HashMap();
				// The stored url is the HttpUtil server base plus the relative picurl. The list
				// builders use picurl as it is given.
				picmap.put("picurl", HttpUtil.server()+WebTools.show(adlist.get(0).get("picurl")));
				picmap.put("imgview", ztPic);
				allpiclist.add(picmap);
				//----------------------------图片----------------------------------
				adlayoutpanel.addView(layoutpanel);
				mainlayoutpanel.addView(adlayoutpanel);
			}
		}catch (Exception e){}

	}
	/*
	 * 加载专题
	 */
	private void loadZt(String json) {
		try{
		// Reapplies the settings loadAd gave mainlayoutpanel. If loadAd never created the panel,
		// this throws into the swallowed catch and the topics are left out.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mainlayoutpanel.setGravity(Gravity.CENTER_VERTICAL);
		mainlayoutpanel.setOrientation(LinearLayout.VERTICAL);
		mainlayoutpanel.setLayoutParams(layoutParams);

		List<HashMap> ztlist = JsonUtil.getJsonListByKey(json,
				"zt");

		//----------------------------定义dip----------------------------------
		int dip2 = DipPixUtil.dip2px(this.getActivity()
				.getApplicationContext(), 2);
		int dip5 = DipPixUtil.dip2px(this.getActivity()
				.getApplicationContext(), 5);// 分割高度

		int dip8 = DipPixUtil.dip2px(getActivity()
				.getApplicationContext(), 8);// 指向图标距左边距离
		int dip20 = DipPixUtil.dip2px(getActivity()
				.getApplicationContext(), 20);// 小标记的距离左边距离
		//----------------------------定义dip----------------------------------

		if (ztlist.size() > 0) {

			ztlayoutpanel = new LinearLayout(getActivity()
					.getApplicationContext());
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ztlayoutpanel.setGravity(Gravity.CENTER_VERTICAL);
			ztlayoutpanel.setOrientation(LinearLayout.VERTICAL);
			ztlayoutpanel.setBackgroundColor(Color.WHITE);
			layoutParams1.setMargins(0, 0, 0, dip5);
			ztlayoutpanel.setLayoutParams(layoutParams1);


			// Topics are laid out two per row, and the loop is padded with space blank cells so
			// the last row keeps two equal cells. For example, 3 topics give space 1 and 4 cells,
			// the fourth of them blank.
			int space=2-ztlist.size()%2;
			LinearLayout ppanel = null;
			for (int i = 0; i < (ztlist.size()+space); i++) {
				final int fi = i;
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// A new row starts at every even index and is added to the card at once. The odd
				// cell still lands in it, because ppanel keeps pointing at that row.
				if (i % 2 == 0) {
					ppanel = new LinearLayout(getActivity()
							.getApplicationContext());
					ppanel.setGravity(Gravity.CENTER_VERTICAL);
					ppanel.setOrientation(LinearLayout.HORIZONTAL);
					ppanel.setLayoutParams(layoutParams2);
				}


				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
				LinearLayout layoutpanel = new LinearLayout(getActivity()
						.getApplicationContext());
				layoutpanel.setGravity(Gravity.CENTER_VERTICAL);
				layoutpanel.setOrientation(LinearLayout.VERTICAL);
				layoutpanel.setLayoutParams(layoutParams3);

				// Only real topics get an image, a click handler and an allpiclist entry. Padding
				// cells stay as empty weight-1 boxes that hold the layout.
				if(i<ztlist.size()){
					//----------------------------图片----------------------------------
					LinearLayout.LayoutParams layoutParamsItem1 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, screenWidth / 2 / 2);
					final ImageView ztPic = new ImageView(getActivity()
							.getApplicationContext());
					ztPic.setImageResource(R.drawable.friends_sends_pictures_no);
					ztPic.setScaleType(ImageView.ScaleType.FIT_XY);
					ztPic.setLayoutParams(layoutParamsItem1);
					ztPic.setPadding(dip2, dip2, dip2, dip2);
					layoutpanel.addView(ztPic);
					layoutpanel.setBackgroundResource(R.drawable.listbg);
					// The click reads the topic through fi, a final copy of the loop index, and
					// passes its name and keyword with frameUtil's getL4 container.
					layoutpanel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							OpenVoiceUtil.openByZtList(MyApplication.getInstance().frameUtil.getL4(),
									MyApplication.getInstance().frameUtil.getManager(),  WebTools.show(ztlist.get(fi).get("name")),
									WebTools.show(ztlist.get(fi).get("keyword")));
						}
					});
					HashMap picmap=new HashMap();
					// Topic image urls carry the HttpUtil server prefix, like the ad banner.
					picmap.put("picurl", HttpUtil.server()+WebTools.show(ztlist.get(i).get("picurl")));
					picmap.put("imgview", ztPic);
					allpiclist.add(picmap);
					//----------------------------图片----------------------------------
				}
				ppanel.addView(layoutpanel);
				if (i % 2 == 0) {
					ztlayoutpanel.addView(ppanel);}
			}
			mainlayoutpanel.addView(ztlayoutpanel);

		}
	}catch (Exception e){}
}
	/*
	 * 加载播音
	 */
	private void loadBy(String json) {
		// Builds the broadcaster card, a titled grid of four cells per row. Failures are swallowed
		// and the card is left out.
		try{
		List<HashMap> bylist = JsonUtil.getJsonListByKey(json,
				"by");

		//----------------------------定义dip----------------------------------
		int dip1 = DipPixUtil.dip2px(this.getActivity()
				.getApplicationContext(), 1);// 分割高度
		int dip5 = DipPixUtil.dip2px(this.getActivity()
				.getApplicationContext(), 5);// 分割高度

		int dip8 = DipPixUtil.dip2px(getActivity()
				.getApplicationContext(), 8);// 指向图标距左边距离
		int dip20 = DipPixUtil.dip2px(getActivity()
				.getApplicationContext(), 20);// 小标记的距离左边距离
		//----------------------------定义dip----------------------------------

		if (bylist.size() > 0) {

			bylayoutpanel = new LinearLayout(getActivity()
					.getApplicationContext());
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			bylayoutpanel.setGravity(Gravity.CENTER_VERTICAL);
			bylayoutpanel.setOrientation(LinearLayout.VERTICAL);
			bylayoutpanel.setBackgroundColor(Color.WHITE);
			layoutParams1.setMargins(0, 0, 0, dip5);
			bylayoutpanel.setLayoutParams(layoutParams1);


			// 分割线
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, dip1);
			ImageView line = new ImageView(getActivity()
					.getApplicationContext());
			line.setBackgroundColor(Color.parseColor("#F7F7F7"));
			line.setLayoutParams(layoutParams2);
			bylayoutpanel.addView(line);

			// 小标题层
			RelativeLayout rlayout = new RelativeLayout(getActivity()
					.getApplicationContext());
			RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, dip20 * 2);
			rlayout.setLayoutParams(rlayoutParams);

			// 指示标记
			RelativeLayout.LayoutParams rclayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rclayoutParams.setMargins(dip8, dip5, 0, 0);
			rclayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView imageView = new ImageView(getActivity()
					.getApplicationContext());
			imageView.setImageResource(R.drawable.tjarrow);
			imageView.setLayoutParams(rclayoutParams);
			rlayout.addView(imageView);

			// 文字标题
			RelativeLayout.LayoutParams rclayoutParams1 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rclayoutParams1.setMargins(dip20, 0, 0, 0);
			rclayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView textView = new TextView(getActivity()
					.getApplicationContext());
			textView.setText("播音推荐");
			textView.setTextColor(Color.parseColor("#ff000000"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			textView.setLayoutParams(rclayoutParams1);
			rlayout.addView(textView);

			bylayoutpanel.addView(rlayout);

			// 分割线
			layoutParams2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, dip1);
			line = new ImageView(getActivity()
					.getApplicationContext());
			line.setBackgroundColor(Color.parseColor("#F7F7F7"));
			line.setLayoutParams(layoutParams2);
			bylayoutpanel.addView(line);

			// This uses the same padding rule as the topic grid, with four cells per row. For
			// example, 6 broadcasters give space 2 and 8 cells in two rows, the last two blank.
			int space=4-bylist.size()%4;
			LinearLayout ppanel = null;
			for (int i = 0; i < (bylist.size()+space); i++) {
				final int fi = i;
				LinearLayout.LayoutParams layoutParams2a = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1);
				// A row is added to the card as soon as its first cell is created, and later cells
				// fill it through ppanel.
				if (i % 4 == 0) {
					ppanel = new LinearLayout(getActivity()
							.getApplicationContext());
					ppanel.setGravity(Gravity.CENTER_VERTICAL);
					ppanel.setOrientation(LinearLayout.HORIZONTAL);
					ppanel.setLayoutParams(layoutParams2a);
				}


				LinearLayout layoutpanel = new LinearLayout(getActivity()
						.getApplicationContext());
				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
				layoutpanel.setGravity(Gravity.CENTER_VERTICAL);
				layoutpanel.setOrientation(LinearLayout.VERTICAL);
				layoutpanel.setLayoutParams(layoutParams3);


				if(i<bylist.size()){
					//----------------------------图片----------------------------------
					LinearLayout.LayoutParams layoutParamsItem1 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, screenWidth / 4);
					final ImageView ztPic = new ImageView(getActivity()
							.getApplicationContext());
					ztPic.setImageResource(R.drawable.friends_sends_pictures_no);
					ztPic.setScaleType(ImageView.ScaleType.FIT_XY);
					ztPic.setLayoutParams(layoutParamsItem1);
					ztPic.setPadding(dip5, dip5, dip5, dip5);
					layoutpanel.addView(ztPic);
					HashMap picmap=new HashMap();
					picmap.put("picurl", HttpUtil.server()+WebTools.show(bylist.get(i).get("picurl")));
					picmap.put("imgview", ztPic);
					allpiclist.add(picmap);
					//----------------------------图片----------------------------------
					LinearLayout.LayoutParams layoutParamsItem2 = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

					//----------------------------标题----------------------------------
					TextView ztTitle = new TextView(getActivity()
							.getApplicationContext());
					// Centers the image and the single-line name inside the cell.
					layoutpanel.setGravity(Gravity.CENTER);
					ztTitle.setText(WebTools.show(bylist.get(i)
							.get("name")));

					ztTitle.setTextColor(Color.parseColor("#ff000000"));
					ztTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					ztTitle.setSingleLine(true);
					ztTitle.setLayoutParams(layoutParamsItem2);
					layoutpanel.addView(ztTitle);
					//----------------------------标题----------------------------------

					layoutpanel.setBackgroundResource(R.drawable.listbg);
					layoutpanel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A broadcaster tap uses the same topic-list opener, passing that
							// broadcaster's name and keyword.
							OpenVoiceUtil.openByZtList(MyApplication.getInstance().frameUtil.getL4(),
									MyApplication.getInstance().frameUtil.getManager(),  WebTools.show(bylist.get(fi).get("name")),
									WebTools.show(bylist.get(fi).get("keyword")));
						}
					});
				}
				ppanel.addView(layoutpanel);
				if (i % 4 == 0) {
					bylayoutpanel.addView(ppanel);}
			}
			mainlayoutpanel.addView(bylayoutpanel);

		}
	}catch (Exception e){}
}
	/*
	 * 加载热点，最新，新书
	 */
	private void loadUpdateList(List<HashMap> list,String txt) {
		try{
		// Builds one titled list card, used for the weekly-hot, latest and new-book lists. All
		// three calls reuse zxlayoutpanel, but each replaces it only after the previous card has
		// been added to mainlayoutpanel, so the earlier cards stay attached.
		final List<HashMap> updatelist = list;

		//----------------------------定义dip----------------------------------
		int dip1 = DipPixUtil.dip2px(this.getActivity()
				.getApplicationContext(), 1);// 分割高度
		int dip3 = DipPixUtil.dip2px(this.getActivity()
				.getApplicationContext(), 3);
		int dip5 = DipPixUtil.dip2px(this.getActivity()
				.getApplicationContext(), 5);// 分割高度

		int dip8 = DipPixUtil.dip2px(getActivity()
				.getApplicationContext(), 8);// 指向图标距左边距离
		int dip15 = DipPixUtil.dip2px(getActivity()
				.getApplicationContext(), 15);
		int dip20 = DipPixUtil.dip2px(getActivity()
				.getApplicationContext(), 20);// 小标记的距离左边距离
		//----------------------------定义dip----------------------------------

		if (updatelist.size() > 0) {

			// Reached only for a non-empty list. A null list throws into the swallowed catch, and
			// no card is added.
			zxlayoutpanel = new LinearLayout(getActivity()
					.getApplicationContext());
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			zxlayoutpanel.setGravity(Gravity.CENTER_VERTICAL);
			zxlayoutpanel.setOrientation(LinearLayout.VERTICAL);
			zxlayoutpanel.setBackgroundColor(Color.WHITE);
			layoutParams1.setMargins(0, 0, 0, dip5);
			zxlayoutpanel.setLayoutParams(layoutParams1);

			// 分割线
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, dip1);
			ImageView line = new ImageView(getActivity()
					.getApplicationContext());
			line.setBackgroundColor(Color.parseColor("#F7F7F7"));
			line.setLayoutParams(layoutParams2);
			zxlayoutpanel.addView(line);

			// 小标题层
			RelativeLayout rlayout = new RelativeLayout(getActivity()
					.getApplicationContext());
			RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, dip20 * 2);
			rlayout.setLayoutParams(rlayoutParams);

			// 指示标记
			RelativeLayout.LayoutParams rclayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rclayoutParams.setMargins(dip8, dip5, 0, 0);
			rclayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView imageView = new ImageView(getActivity()
					.getApplicationContext());
			imageView.setImageResource(R.drawable.tjarrow);
			imageView.setLayoutParams(rclayoutParams);
			rlayout.addView(imageView);

			// 文字标题
			RelativeLayout.LayoutParams rclayoutParams1 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rclayoutParams1.setMargins(dip20, 0, 0, 0);
			rclayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView textView = new TextView(getActivity()
					.getApplicationContext());
			textView.setText(txt);
			textView.setTextColor(Color.parseColor("#ff000000"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			textView.setLayoutParams(rclayoutParams1);
			rlayout.addView(textView);

			zxlayoutpanel.addView(rlayout);

			// 分割线
			layoutParams2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, dip5);
			line = new ImageView(getActivity()
					.getApplicationContext());
			line.setBackgroundColor(Color.parseColor("#F7F7F7"));
			line.setLayoutParams(layoutParams2);
			zxlayoutpanel.addView(line);

			for (int i = 0; i < updatelist.size(); i++) {
				final int k = i;
				final LinearLayout layoutpanel = new LinearLayout(
						getActivity().getApplicationContext());
				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutpanel.setGravity(Gravity.CENTER_VERTICAL);
				layoutpanel.setOrientation(LinearLayout.HORIZONTAL);
				layoutpanel.setLayoutParams(layoutParams3);
				// Each item is a horizontal row: a cover cell on the left and a detail column
				// filling the rest.
				layoutpanel.setPadding(dip5, dip5, dip5, dip5);
				layoutpanel.setBackgroundResource(R.drawable.border);

				//----------------------------图片1----------------------------------

				RelativeLayout rlimagelayout = new RelativeLayout(getActivity()
						.getApplicationContext());
				RelativeLayout.LayoutParams rlimagelayoutParams = new RelativeLayout.LayoutParams(
						dip5 + screenWidth / 6, dip15 + screenWidth / 6);
				rlimagelayout.setLayoutParams(rlimagelayoutParams);

				final ImageView zxPic = new ImageView(getActivity()
						.getApplicationContext());
				zxPic.setImageResource(R.drawable.friends_sends_pictures_no);
				zxPic.setScaleType(ImageView.ScaleType.FIT_XY);
				zxPic.setLayoutParams(rlimagelayoutParams);
				rlimagelayout.addView(zxPic);

				HashMap picmap=new HashMap();
				// List cover urls are used as given, without the server prefix.
				picmap.put("picurl", WebTools.show(updatelist.get(i).get("picurl")));
				picmap.put("imgview", zxPic);
				allpiclist.add(picmap);

				// 指示标记
				RelativeLayout.LayoutParams rclayoutParams1a = new RelativeLayout.LayoutParams(
						screenWidth / 12, screenWidth / 12);
				rclayoutParams1a.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rclayoutParams1a.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				ImageView playPic = new ImageView(getActivity()
						.getApplicationContext());
				playPic.setImageResource(R.drawable.play2);
				playPic.setLayoutParams(layoutParams3);
				playPic.setLayoutParams(rclayoutParams1a);
				rlimagelayout.addView(playPic);


				rlimagelayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A cover tap builds page 1 for this item's id, with order column 80.
						Page page=new Page();
						page.setTypeId(WebTools.show(updatelist.get(k).get("id")));
						page.setPageNum(1);
						page.setOrdercolumn("80");
						// This item's map becomes voiceMap, and message 80 later writes the paging
						// keys into it.
						voiceMap=updatelist.get(k);

						int[] location = new int[2 ];
						// The cover's position on screen is the start point given to
						// translateUtil, together with the screen height.
						zxPic.getLocationOnScreen(location);
						int x=location[0];
						int y=location[1];
						translateUtil.setGifpic(MyApplication.getInstance().frameUtil.getGifpic());
						translateUtil.setContainerpic(MyApplication.getInstance().frameUtil.getContainerpic());
						translateUtil.setX(x);
						translateUtil.setY(y);
						translateUtil.setHeight(screenHeight);
						translateUtil.setPage(page);
						// myHandler is passed along. Its message 80 branch installs a voicelist
						// reply as the current list.
						translateUtil.setMyHandler(myHandler);
						translateUtil.playTranslate();
					}
				});
				layoutpanel.addView(rlimagelayout);

				//----------------------------图片1----------------------------------

				//----------------------------详细信息----------------------------------
				LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, screenWidth / 6 + dip15, 1);
				LinearLayout layoutdetail = new LinearLayout(getActivity()
						.getApplicationContext());
				layoutdetail.setOrientation(LinearLayout.VERTICAL);
				layoutdetail.setLayoutParams(layoutParams4);
				// The margin still applies after setLayoutParams, because it changes the same
				// params object before any layout pass.
				layoutParams4.setMargins(dip5, 0, 0, 0);

				//----------------------------标题----------------------------------
				LinearLayout.LayoutParams layoutParamsItem1 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);


				TextView zxTitle = new TextView(getActivity()
						.getApplicationContext());
				zxTitle.setText(WebTools.show(updatelist.get(i)
						.get("name")));

				zxTitle.setTextColor(Color.parseColor("#ff000000"));
				zxTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				zxTitle.setSingleLine(true);
				zxTitle.setLayoutParams(layoutParamsItem1);
				layoutdetail.addView(zxTitle);
				//----------------------------标题----------------------------------
				//----------------------------音频信息----------------------------------
				LinearLayout.LayoutParams layoutParamsItem2 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);

				TextView voiceinfo = new TextView(getActivity()
						.getApplicationContext());
				// The second line joins the zz and by values with a space.
				voiceinfo.setText(WebTools.show(updatelist.get(i)
						.get("zz")) + " "+WebTools.show(updatelist.get(i)
						.get("by")));

				voiceinfo.setTextColor(Color.parseColor("#ff000000"));
				voiceinfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				voiceinfo.setSingleLine(true);
				voiceinfo.setLayoutParams(layoutParamsItem2);
				layoutdetail.addView(voiceinfo);
				//----------------------------音频信息----------------------------------
				//----------------------------收听信息----------------------------------
				LinearLayout.LayoutParams layoutParamsItem3 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);

				TextView vtime = new TextView(getActivity()
						.getApplicationContext());
				// The third line shows the listen label, then viewtime and zt separated by a
				// space.
				vtime.setText("收听："+WebTools.show(updatelist.get(i)
						.get("viewtime"))+" "+WebTools.show(updatelist.get(i)
						.get("zt")));

				vtime.setTextColor(Color.parseColor("#ff000000"));
				vtime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				vtime.setSingleLine(true);
				vtime.setLayoutParams(layoutParamsItem3);
				layoutdetail.addView(vtime);
				//----------------------------收听信息----------------------------------
				//----------------------------更新时间----------------------------------
				LinearLayout.LayoutParams layoutParamsItem4 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
				TextView zxTime = new TextView(getActivity()
						.getApplicationContext());
				// The fourth line shows the update-time label followed by updatetime.
				zxTime.setText("更新时间："+WebTools.show(updatelist.get(i)
						.get("updatetime")));

				zxTime.setTextColor(Color.parseColor("#ff000000"));
				zxTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				zxTime.setSingleLine(true);
				zxTime.setLayoutParams(layoutParamsItem4);
				layoutdetail.addView(zxTime);
				//----------------------------更新时间----------------------------------

				layoutdetail.setBackgroundResource(R.drawable.listbg);
				// Tapping the details opens ViewActivity with the item's map. HashMap is
				// Serializable, so the map travels as an intent extra.
				layoutdetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(),
								ViewActivity.class);

						intent.putExtra("map", (java.io.Serializable) updatelist.get(k));
						startActivity(intent);
					}
				});
				//----------------------------详细信息----------------------------------
				layoutpanel.addView(layoutdetail);

				// The row is added to the card, and a dip5 divider follows each item.
				zxlayoutpanel.addView(layoutpanel);

				layoutParams2 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, dip5);
				line = new ImageView(getActivity()
						.getApplicationContext());
				line.setBackgroundColor(Color.parseColor("#F7F7F7"));
				line.setLayoutParams(layoutParams2);
				zxlayoutpanel.addView(line);

			}
			// The card is attached only after every item is built, so a failure part-way leaves
			// the whole card out.
			mainlayoutpanel.addView(zxlayoutpanel);

		}
	}catch (Exception e){}
}
	/*
	 * 加载分类推荐
	 */
	private void loadTj(String json) {
		// Builds one page of category recommendations into a fresh tjlayoutpanel, after clearing
		// allpiclist so that message 11 requests only this page's covers. Unlike the home
		// builders, it wraps any failure in RuntimeException and rethrows it to the build thread.
		try{
		final List<HashMap> tjcategory = JsonUtil.getJsonListByKey(json,
				"tj");


		//----------------------------定义dip----------------------------------
		int dip1 = DipPixUtil.dip2px(this.getActivity()
				.getApplicationContext(), 1);// 分割高度
		int dip3 = DipPixUtil.dip2px(this.getActivity()
				.getApplicationContext(), 3);
		int dip5 = DipPixUtil.dip2px(this.getActivity()
				.getApplicationContext(), 5);// 分割高度

		int dip15 = DipPixUtil.dip2px(getActivity()
				.getApplicationContext(), 15);
		int dip8 = DipPixUtil.dip2px(getActivity()
				.getApplicationContext(), 8);// 指向图标距左边距离
		int dip20 = DipPixUtil.dip2px(getActivity()
				.getApplicationContext(), 20);// 小标记的距离左边距离
		//----------------------------定义dip----------------------------------

		allpiclist.clear();

		// One panel per page, holding every category of the reply; what 11 attaches it.
			tjlayoutpanel = new LinearLayout(getActivity()
					.getApplicationContext());
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tjlayoutpanel.setGravity(Gravity.CENTER_VERTICAL);
			tjlayoutpanel.setOrientation(LinearLayout.VERTICAL);
			tjlayoutpanel.setBackgroundColor(Color.WHITE);
			layoutParams1.setMargins(0, 0, 0, dip5);
			tjlayoutpanel.setLayoutParams(layoutParams1);
		// Every category in the reply gets a header row followed by its items, all stacked in the
		// same panel.
		for (int i = 0; i < tjcategory.size(); i++) {
			// Each category carries its items as a nested JSON string under tjlist, so that string
			// is parsed on its own.
			final List<HashMap> tjlist = JsonUtil.getJsonList(WebTools.show(tjcategory.get(i).get("tjlist")));
			final int fi = i;

			// 分割线
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, dip1);
			ImageView line = new ImageView(getActivity()
					.getApplicationContext());
			line.setBackgroundColor(Color.parseColor("#F7F7F7"));
			line.setLayoutParams(layoutParams2);
			tjlayoutpanel.addView(line);

			// 小标题层
			RelativeLayout rlayout = new RelativeLayout(getActivity()
					.getApplicationContext());
			RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, dip20 * 2);
			rlayout.setLayoutParams(rlayoutParams);

			// 指示标记
			RelativeLayout.LayoutParams rclayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rclayoutParams.setMargins(dip8, dip5, 0, 0);
			rclayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView imageView = new ImageView(getActivity()
					.getApplicationContext());
			imageView.setImageResource(R.drawable.tjarrow);
			imageView.setLayoutParams(rclayoutParams);
			rlayout.addView(imageView);

			// 文字标题
			RelativeLayout.LayoutParams rclayoutParams1 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rclayoutParams1.setMargins(dip20, 0, 0, 0);
			rclayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView textView = new TextView(getActivity()
					.getApplicationContext());
			// The header title is the category name followed by the recommendation suffix.
			textView.setText(tjcategory.get(i).get("categoryname")+"推荐");
			textView.setTextColor(Color.parseColor("#ff000000"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			textView.setLayoutParams(rclayoutParams1);
			rlayout.addView(textView);

			// 更多
			RelativeLayout.LayoutParams rclayoutParams2 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The more label is right-aligned dip20 from the edge, and the submenu arrow dip5 from
			// the edge, so the arrow sits in the gap after the label.
			rclayoutParams2.setMargins(0, 0, dip20, 0);
			rclayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
			rclayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			TextView textViewMore = new TextView(getActivity()
					.getApplicationContext());
			textViewMore.setText("更多");
			textViewMore.setTextColor(Color.parseColor("#ff000000"));
			textViewMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			textViewMore.setLayoutParams(rclayoutParams2);
			rlayout.addView(textViewMore);

			// 指示标记
			RelativeLayout.LayoutParams rclayoutParams3 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rclayoutParams3.setMargins(0, 0, dip5, 0);
			rclayoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
			rclayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ImageView imageViewArrow = new ImageView(getActivity()
					.getApplicationContext());
			imageViewArrow.setImageResource(R.drawable.mm_submenu);
			imageViewArrow.setScaleType(ImageView.ScaleType.MATRIX);
			imageViewArrow.setLayoutParams(rclayoutParams3);
			rlayout.addView(imageViewArrow);

			rlayout.setBackgroundResource(R.drawable.listbg);
			// The whole header opens the full list for this category, passing its categoryid and
			// categoryname with frameUtil's getL2 container.
			rlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenVoiceUtil.openList(MyApplication.getInstance().frameUtil.getL2(),
							MyApplication.getInstance().frameUtil.getManager(),  WebTools.show(tjcategory.get(fi).get("categoryid")),
							WebTools.show(tjcategory.get(fi).get("categoryname")));
				}
			});

			tjlayoutpanel.addView(rlayout);

			// 分割线
			layoutParams2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, dip5);
			line = new ImageView(getActivity()
					.getApplicationContext());
			line.setBackgroundColor(Color.parseColor("#F7F7F7"));
			line.setLayoutParams(layoutParams2);
			tjlayoutpanel.addView(line);

			// Items are built the same way as in the list cards: a cover with a play badge that
			// starts translateUtil, and a four-line detail column that opens ViewActivity.
			for (int j = 0; j < tjlist.size(); j++) {
				final int k = j;

				final LinearLayout layoutpanel = new LinearLayout(
						getActivity().getApplicationContext());
				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutpanel.setGravity(Gravity.CENTER_VERTICAL);
				layoutpanel.setOrientation(LinearLayout.HORIZONTAL);
				layoutpanel.setLayoutParams(layoutParams3);
				layoutpanel.setPadding(dip5, dip5, dip5, dip5);
				layoutpanel.setBackgroundResource(R.drawable.border);

				//----------------------------图片1----------------------------------

				RelativeLayout rlimagelayout = new RelativeLayout(getActivity()
						.getApplicationContext());
				RelativeLayout.LayoutParams rlimagelayoutParams = new RelativeLayout.LayoutParams(
						dip5 + screenWidth / 6, dip15 + screenWidth / 6);
				rlimagelayout.setLayoutParams(rlimagelayoutParams);

				final ImageView zxPic = new ImageView(getActivity()
						.getApplicationContext());
				zxPic.setImageResource(R.drawable.friends_sends_pictures_no);
				zxPic.setScaleType(ImageView.ScaleType.FIT_XY);
				zxPic.setLayoutParams(rlimagelayoutParams);
				rlimagelayout.addView(zxPic);

				HashMap picmap=new HashMap();
				// As in the list cards, cover urls are used without the server prefix.
				picmap.put("picurl", WebTools.show(tjlist.get(j).get("picurl")));
				picmap.put("imgview", zxPic);
				allpiclist.add(picmap);

				// 指示标记
				RelativeLayout.LayoutParams rclayoutParams4 = new RelativeLayout.LayoutParams(
						screenWidth / 12, screenWidth / 12);
				rclayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rclayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				ImageView playPic = new ImageView(getActivity()
						.getApplicationContext());
				playPic.setImageResource(R.drawable.play2);
				playPic.setLayoutParams(layoutParams3);
				playPic.setLayoutParams(rclayoutParams4);
				rlimagelayout.addView(playPic);


				rlimagelayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Page page=new Page();
						page.setTypeId(WebTools.show(tjlist.get(k).get("id")));
						page.setPageNum(1);
						page.setOrdercolumn("80");
						// As in the list cards, the tapped item's map becomes voiceMap for message
						// 80 to fill.
						voiceMap=tjlist.get(k);

						int[] location = new int[2 ];
						zxPic.getLocationOnScreen(location);
						int x=location[0];
						int y=location[1];
						translateUtil.setGifpic(MyApplication.getInstance().frameUtil.getGifpic());
						translateUtil.setContainerpic(MyApplication.getInstance().frameUtil.getContainerpic());
						translateUtil.setX(x);
						translateUtil.setY(y);
						translateUtil.setHeight(screenHeight);
						translateUtil.setPage(page);
						translateUtil.setMyHandler(myHandler);
						translateUtil.playTranslate();
					}
				});
				layoutpanel.addView(rlimagelayout);

				//----------------------------图片1----------------------------------

				//----------------------------详细信息----------------------------------
				LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, screenWidth / 6 + dip15, 1);
				LinearLayout layoutdetail = new LinearLayout(getActivity()
						.getApplicationContext());
				layoutdetail.setOrientation(LinearLayout.VERTICAL);
				layoutdetail.setLayoutParams(layoutParams4);
				layoutParams4.setMargins(dip5, 0, 0, 0);

				//----------------------------标题----------------------------------
				LinearLayout.LayoutParams layoutParamsItem1 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);


				TextView zxTitle = new TextView(getActivity()
						.getApplicationContext());
				zxTitle.setText(WebTools.show(tjlist.get(j)
						.get("name")));

				zxTitle.setTextColor(Color.parseColor("#ff000000"));
				zxTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				zxTitle.setSingleLine(true);
				zxTitle.setLayoutParams(layoutParamsItem1);
				layoutdetail.addView(zxTitle);
				//----------------------------标题----------------------------------
				//----------------------------音频信息----------------------------------
				LinearLayout.LayoutParams layoutParamsItem2 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);

				TextView voiceinfo = new TextView(getActivity()
						.getApplicationContext());
				voiceinfo.setText(WebTools.show(tjlist.get(j)
						.get("zz")) + " "+WebTools.show(tjlist.get(j)
						.get("by")));

				voiceinfo.setTextColor(Color.parseColor("#ff000000"));
				voiceinfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				voiceinfo.setSingleLine(true);
				voiceinfo.setLayoutParams(layoutParamsItem2);
				layoutdetail.addView(voiceinfo);
				//----------------------------音频信息----------------------------------
				//----------------------------收听信息----------------------------------
				LinearLayout.LayoutParams layoutParamsItem3 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);

				TextView vtime = new TextView(getActivity()
						.getApplicationContext());
				vtime.setText("收听："+WebTools.show(tjlist.get(j)
						.get("viewtime"))+" "+WebTools.show(tjlist.get(j)
						.get("zt")));

				vtime.setTextColor(Color.parseColor("#ff000000"));
				vtime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				vtime.setSingleLine(true);
				vtime.setLayoutParams(layoutParamsItem3);
				layoutdetail.addView(vtime);
				//----------------------------收听信息----------------------------------

				//----------------------------更新时间----------------------------------
				LinearLayout.LayoutParams layoutParamsItem4 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
				TextView zxTime = new TextView(getActivity()
						.getApplicationContext());
				zxTime.setText("更新时间："+WebTools.show(tjlist.get(j)
						.get("updatetime")));

				zxTime.setTextColor(Color.parseColor("#ff000000"));
				zxTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				zxTime.setSingleLine(true);
				zxTime.setLayoutParams(layoutParamsItem4);
				layoutdetail.addView(zxTime);
				//----------------------------更新时间----------------------------------

				layoutdetail.setBackgroundResource(R.drawable.listbg);
				layoutdetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(),
								ViewActivity.class);

						// The extra is the tapped item's own map, found through the final copy k
						// of the inner index.
						intent.putExtra("map", (java.io.Serializable) tjlist.get(k));
						startActivity(intent);
					}
				});
				//----------------------------详细信息----------------------------------
				layoutpanel.addView(layoutdetail);

				tjlayoutpanel.addView(layoutpanel);

				layoutParams2 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, dip5);
				line = new ImageView(getActivity()
						.getApplicationContext());
				line.setBackgroundColor(Color.parseColor("#F7F7F7"));
				line.setLayoutParams(layoutParams2);
				// A dip5 divider follows every item, including the last item of each category.
				tjlayoutpanel.addView(line);

			}

		}
	}catch (Exception e){throw new RuntimeException(e);}
}

	/**
	 * Root view inflated in onCreateView. initview and the build steps find their children through
	 * it.
	 */
	private View view;
}
