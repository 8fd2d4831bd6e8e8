/*
 * Shows hot search keywords that are fetched when the view is created, and after a search replaces
 * them with a paged result list. Each page arrives on the main thread through handleMessage.
 * search resets the shared page object to page 1 and starts a ListThread. Each result message adds
 * its page to the adapter, appends a null when more pages remain, and advances the page number, so
 * the next loadFragmentData call fetches the following page. When scrolling stops, visible rows
 * that still show the placeholder picture get their image loaded. A what-80 reply replaces the
 * application's current play list and broadcasts a list change and then a jump to its first item.
 */
package com.galmedex.mkl.tingshu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.TextView;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.adapter.SearchAdapter;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.thread.ListThread;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.JsonUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.galmedex.mkl.tingshu.vo.Page;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Search (layer L3): hot keywords until a search is made, then the paged results by title. A null
 * last item marks the "load more" row.
 */
public class SearchListFragment extends Fragment implements Handler.Callback {

	private View view;
	private LinearLayout layout;
	private EditText searchinput; // 搜索框
	private LinearLayout hotkeyll; // 热门搜索
	private GridView hotgridview;
	/**
	 * Backs the hot-keyword grid, whose clicks index it by position; it is cleared and refilled
	 * before a new ArrayAdapter wraps it.
	 */
	private List<String> hotkeys = new ArrayList<String>();
	private RelativeLayout resultrl; // 搜索结果
	private RelativeLayout loadRl;
	private ProgressBar loadpb;
	private TextView loadtxt;

	private ListView listview;
	private SearchAdapter listAdapter;

	/**
	 * Shared with loadFragmentData: search replaces it, and each successful result page increments
	 * its page number, so it names the page the next request fetches.
	 */
	private Page page = new Page(); // 搜索的参数

	/**
	 * Created on the main thread in onCreateView and bound to this fragment's handleMessage, so
	 * worker threads can post replies that reach the UI.
	 */
	private Handler myHandler;

	// 当前可见的列表项范围
	private int start_index;
	private int end_index;

	/**
	 * Set true by any scroll-state change and reset to false once a result page has been added;
	 * exposed through isIsscroll.
	 */
	private boolean isscroll = false;
	/**
	 * Play-list table handed to MyApplication as cvt when a what-80 list arrives; it can be
	 * replaced through setVoiceMap.
	 */
	private HashMap voiceMap = new HashMap();

	/**
	 * Used to tag each entry of a what-80 play list with its download state.
	 */
	private DbUtil dbutil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search, container, false);

		dbutil = new DbUtil(getActivity());

		layout = (LinearLayout) view.findViewById(R.id.title_back);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The back row only hides the L3 container and records "l1" as the current layout.
				MyApplication.getInstance().frameUtil.getL3().setVisibility(
						View.GONE);
				MyApplication.getInstance().setCurrentLayout("l1");
			}
		});

		// The handler must exist before SearchAdapter and the hot-key ListThread are created,
		// since both receive it.
		myHandler = new Handler(this);

		searchinput = (EditText) view.findViewById(R.id.searchinput);
		Button searchbtn = (Button) view.findViewById(R.id.searchbtn);
		searchbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search(searchinput.getText().toString().trim());
			}
		});

		hotkeyll = (LinearLayout) view.findViewById(R.id.hotkeyll);
		hotgridview = (GridView) view.findViewById(R.id.hotgridview);
		hotgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The keyword is also put into the search box, so the box matches the results
				// shown.
				searchinput.setText(hotkeys.get(position));
				search(hotkeys.get(position));
			}
		});

		resultrl = (RelativeLayout) view.findViewById(R.id.resultrl);
		loadRl = (RelativeLayout) view.findViewById(R.id.loadRl);
		loadpb = (ProgressBar) view.findViewById(R.id.loadpb);
		loadtxt = (TextView) view.findViewById(R.id.loadtxt);

		// The adapter receives this fragment and the handler; it is set on the list view only when
		// page 1 of a result arrives.
		listAdapter = new SearchAdapter(getActivity(), this, myHandler);

		listview = (ListView) view.findViewById(R.id.listview);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					// Any state change, including the switch to idle, marks the list as scrolled.
					isscroll = true;
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// 停止滚动后为仍显示默认图片的可见项加载图片
						for (; start_index < end_index; start_index++) {
							if (listAdapter.getListItems().get(start_index) != null) {
								String picurl = WebTools.showEx(listAdapter.getListItems().get(start_index).get("picurl"));
								// Rows are found by their picture URL tag; any exception here, for
								// example from a row that is not on screen, is swallowed by the
								// catch below and ends the loop.
								ImageView img = (ImageView) listview.findViewWithTag(picurl);
								// Only rows whose drawable still has the placeholder's constant
								// state are reloaded; rows already showing a picture are left
								// alone.
								if (img.getDrawable().getCurrent().getConstantState()
										.equals(getResources().getDrawable(R.drawable.friends_sends_pictures_no).getConstantState())) {
									ImageLoader.getInstance().displayImage(picurl, img,
											listAdapter.getOptions(), listAdapter.getAnimateFirstListener());
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible item 10 with 6 visible rows records the range 10 to 16,
				// with the end excluded.
				start_index = firstVisibleItem;
				end_index = firstVisibleItem + visibleItemCount;
			}
		});

		// Hot keywords are fetched each time the view is created; the reply is handled as what 1.
		new ListThread(myHandler, "voicehotkeylist").start();

		return view;
	}

	// 按书名搜索，从第一页开始
	private void search(String text) {
		// A fresh Page drops the total page count left by the previous search.
		page = new Page();
		page.setPageNum(1);
		page.setTitle(text);
		hotkeyll.setVisibility(View.GONE);
		resultrl.setVisibility(View.VISIBLE);
		// The loading panel shows empty text and a spinner until page 1 arrives; it is then hidden
		// on success or keeps an error message.
		loadRl.setVisibility(View.VISIBLE);
		loadtxt.setText("");
		loadpb.setVisibility(View.VISIBLE);
		loadFragmentData();
	}

	// 加载下一页数据
	public void loadFragmentData() {
		// Fetches whichever page number the shared page holds; the reply is handled as what 0.
		new ListThread(myHandler, "voicesearchlist", page).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// what 0 is a page of results, what 1 the hot keywords and what 80 a full list to play.
		if (msg.what == 0) {
			String json = WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				List<HashMap> list = JsonUtil.getJsonListByKey(json, "voicelist");
				if (list != null && list.size() > 0) {
					// cpage keeps the requested page number, which decides below whether the list
					// is replaced or appended to.
					int cpage = page.getPageNum();
					page.setTotalpage(WebTools.paserInt(JsonUtil.getJsonValue(json, "totalpage")));
					// Example: page 2 of 5 gets a trailing null as the load-more row; page 5 of 5
					// gets none.
					if (page.getPageNum() < page.getTotalpage()) {
						list.add(null);
						listAdapter.setIsmore(true);
					} else {
						listAdapter.setIsmore(false);
					}
					if (cpage == 1) {
						listAdapter.setListItems(list);
						listview.setAdapter(listAdapter);
						loadRl.setVisibility(View.GONE);
					} else {
						// A page after the first follows a list that ends with the null load-more
						// row, and that row is dropped before the new page is added.
						listAdapter.getListItems().remove(listAdapter.getListItems().size() - 1);
						listAdapter.addListItems(list);
						listAdapter.notifyDataSetChanged();
					}
					// Advanced only on a non-empty page, so a failed page is requested again with
					// the same number.
					page.setPageNum(page.getPageNum() + 1);
					isscroll = false;
				} else {
					// An empty first page means no match; an empty later page only raises a toast
					// and leaves the list as it was.
					if (page.getPageNum() == 1) {
						loadtxt.setText("没有搜索到相关内容！");
						loadpb.setVisibility(View.GONE);
					} else {
						Toast.makeText(getActivity().getApplicationContext(),
								"获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// An empty reply string, for any page, is shown as an error in the loading panel.
				loadtxt.setText("获取服务器数据出现错误！");
				loadpb.setVisibility(View.GONE);
			}
		}
		if (msg.what == 1) {
			String json = WebTools.show(msg.getData().getString("json"));
			List<HashMap> list = JsonUtil.getJsonListByKey(json, "hotkeylist");
			// A null hot-key list leaves the previous keywords and grid unchanged.
			if (list != null) {
				hotkeys.clear();
				for (int i = 0; i < list.size(); i++) {
					hotkeys.add(WebTools.show(list.get(i).get("name")));
				}
				hotgridview.setAdapter(new ArrayAdapter<String>(getActivity(),
						R.layout.fragment_search_hotkey, hotkeys));
			}
		}
		if (msg.what == 80) {
			String json = WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				List<HashMap> list = JsonUtil.getJsonListByKey(json, "voicelist");
				if (list == null) {
					return false;
				}
				for (int i = 0; i < list.size(); i++) {
					// Each entry is tagged with its download state from the local database before
					// it becomes the play list.
					list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
				}
				// 新的播放列表从第一页开始
				voiceMap.put("prepage", "0");
				// prepage 0, nextpage 2 and pagenum 1 are the same first-page values
				// VoiceListenFragment sets; state "1" lets VoiceListenFragment.isPlayerBook match
				// this table.
				voiceMap.put("nextpage", "2");
				voiceMap.put("pagenum", "1");
				voiceMap.put("totalpage", JsonUtil.getJsonValue(json, "totalpage"));
				voiceMap.put("state", "1");
				MyApplication.getInstance().setCvt(voiceMap);
				// The shared list is cleared and refilled in place, so code holding the same list
				// object sees the new entries.
				MyApplication.getInstance().getCvlist().clear();
				for (int k = 0; k < list.size(); k++) {
					MyApplication.getInstance().getCvlist().add(list.get(k));
				}
				// LISTCHANGED is sent before JUMP, so the jump to position 0 follows the list
				// replacement in send order.
				Intent intentchange = new Intent("com.tingshu.action.LISTCHANGED");
				intentchange.putExtra("change", 1);
				MyApplication.context.sendBroadcast(intentchange);

				Intent intent = new Intent("com.tingshu.action.JUMP");
				intent.putExtra("position", 0);
				MyApplication.context.sendBroadcast(intent);
			}
		}
		// Returning false leaves the message unconsumed, so Handler then calls its own
		// handleMessage, which does nothing by default.
		return false;
	}

	/**
	 * Reports whether a scroll-state change has happened since the last result page was added.
	 */
	public boolean isIsscroll() {
		return isscroll;
	}

	public void setVoiceMap(HashMap voiceMap) {
		this.voiceMap = voiceMap;
	}

}
