/*
 * Shows a paged list of voice items for the category held in page. page must be set through
 * setPage before onCreateView, which reads its category name and passes it to ListThread with
 * "voicesearchlist". Replies arrive on myHandler. what 0 appends one page of results and uses a
 * trailing null item as the "more" marker, which is removed before the next page is added. what 80
 * replaces the shared playing list in MyApplication with the returned items and broadcasts
 * LISTCHANGED, then JUMP to position 0. The scroll listener records the visible range, and when
 * scrolling stops it loads images for visible rows still showing the placeholder.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.adapter.ByZtListAdapter;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.thread.ListThread;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.JsonUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.galmedex.mkl.tingshu.vo.Page;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class ByListFragment extends Fragment implements Handler.Callback {

	private View view;
	private LinearLayout layout;
	private TextView title; // 标题
	private RelativeLayout loadRl;
	private ProgressBar loadpb;
	private TextView loadtxt;

	private LinearLayout filterbtnll;

	private ListView listview; // 显示列表的Listview
	private ByZtListAdapter listAdapter; // 显示列表的Listview的适配器

	private Page page; // 列表的参数

	private Handler myHandler;

	// 当前可见的列表项范围
	private int start_index;
	private int end_index;

	/**
	 * Set true on any scroll state change and back to false after a page loads.
	 */
	private boolean isscroll = false;
	/**
	 * The same map object is refilled on each what 80 reply and then stored in MyApplication.
	 */
	private HashMap voiceMap = new HashMap();

	private DbUtil dbutil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 将fragment定义的布局转化为View，用于显示主界面
		view = inflater.inflate(R.layout.fragment_byztlist, container, false);

		dbutil = new DbUtil(getActivity());

		title = (TextView) view.findViewById(R.id.title_text);
		// page must already be set here, or this call fails.
		title.setText(page.getCategoryName());
		layout = (LinearLayout) view.findViewById(R.id.title_back);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyApplication.getInstance().frameUtil.getL4().setVisibility(
						View.GONE);
				MyApplication.getInstance().setCurrentLayout("l1");
			}
		});

		myHandler = new Handler(this);

		loadRl = (RelativeLayout) view.findViewById(R.id.loadRl);
		loadpb = (ProgressBar) view.findViewById(R.id.loadpb);
		loadtxt = (TextView) view.findViewById(R.id.loadtxt);

		listAdapter = new ByZtListAdapter(getActivity(), this, myHandler);

		listview = (ListView) view.findViewById(R.id.listview);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					isscroll = true;
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// 停止滚动后为仍显示默认图片的可见项加载图片
						for (; start_index < end_index; start_index++) {
							// Null entries are the "more" marker row and are skipped.
							if (listAdapter.getListItems().get(start_index) != null) {

								// Each row's image is found by its tag, matched against the item's
								// picurl after WebTools.showEx. A missing view throws inside the
								// try, which stops the remaining rows.
								ImageView img = (ImageView) listview
										.findViewWithTag(WebTools
												.showEx(listAdapter
														.getListItems()
														.get(start_index)
														.get("picurl")));

								// Only images still holding the placeholder drawable, compared by
								// constant state, are loaded. Images already shown are left alone.
								if (img
										.getDrawable()
										.getCurrent()
										.getConstantState()
										.equals(getResources()
												.getDrawable(
														R.drawable.friends_sends_pictures_no)
												.getConstantState())) {
									ImageLoader.getInstance().displayImage(
											WebTools.showEx(listAdapter
													.getListItems()
													.get(start_index)
													.get("picurl")),
											img,
											listAdapter.getOptions(),
											listAdapter.getAnimateFirstListener());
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
				start_index = firstVisibleItem;
				end_index = firstVisibleItem + visibleItemCount;
			}
		});

		loadFragmentData();

		return view;
	}

	// 开始加载数据
	public void loadFragmentData() {
		ListThread lt = new ListThread(myHandler, "voicesearchlist", page);
		lt.start();
	}

	// 重新加载数据
	public void reload() {
		// The current page is used as it stands; the page number is not reset here.
		title.setText(page.getCategoryName());
		loadRl.setVisibility(View.VISIBLE);
		loadtxt.setText("");
		loadpb.setVisibility(View.VISIBLE);
		ListThread lt = new ListThread(myHandler, "voicesearchlist", page);
		lt.start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {

			String json = WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				List<HashMap> list = JsonUtil.getJsonListByKey(json,
						"voicelist");

				if (list != null && list.size() > 0) {
					// cpage keeps the number before it is advanced below, to decide between
					// replacing and appending.
					int cpage = page.getPageNum();
					page.setTotalpage(WebTools.paserInt(JsonUtil
							.getJsonValue(json, "totalpage")));

					// For example, pageNum 1 with totalpage 3 appends the null marker. The third
					// load has pageNum 3 equal to totalpage, so no marker is added.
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
						// Removes the previous page's trailing null marker before appending, so
						// only the last item can be a marker.
						listAdapter.getListItems().remove(
								listAdapter.getListItems().size() - 1);
						listAdapter.addListItems(list);
						listAdapter.notifyDataSetChanged();
					}
					// The page number advances only on a non-empty reply, so a failed request is
					// retried with the same number.
					page.setPageNum(page.getPageNum() + 1);
					isscroll = false;
				} else {
					// An empty list on the first page shows the error in the loading overlay. On
					// later pages a toast appears and the list is kept.
					if (page.getPageNum() == 1) {
						loadtxt.setText("获取服务器数据出现错误！");
						loadpb.setVisibility(View.GONE);
					} else {
						Toast.makeText(getActivity()
								.getApplicationContext(),
								"获取服务器数据出现错误！", Toast.LENGTH_LONG)
								.show();
					}
				}
			} else {
				loadtxt.setText("获取服务器数据出现错误！");
				loadpb.setVisibility(View.GONE);
			}
		}
		if (msg.what == 80) {

			String json = WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				List<HashMap> list = JsonUtil.getJsonListByKey(json,
						"voicelist");
				// A null list is ignored and the shared list is left unchanged.
				if (list == null) {
					return false;
				}
				for (int i = 0; i < list.size(); i++) {
					// Each item is tagged with "isdown", looked up through DbUtil by its id.
					list.get(i).put(
							"isdown",
							dbutil.isDown(WebTools.show(list.get(i).get("id"))));
				}

				// The paging values are fixed at the first page: prepage 0, nextpage 2 and pagenum
				// 1, with totalpage taken from the reply.
				voiceMap.put("prepage", "0");
				voiceMap.put("nextpage", "2");
				voiceMap.put("pagenum", "1");
				voiceMap.put("totalpage",
						JsonUtil.getJsonValue(json, "totalpage"));
				voiceMap.put("state", "1");

				MyApplication.getInstance().setCvt(voiceMap);
				// The shared list is cleared and refilled in place rather than replaced.
				MyApplication.getInstance().getCvlist().clear();
				for (int k = 0; k < list.size(); k++) {
					MyApplication.getInstance().getCvlist().add(list.get(k));
				}
				// The change broadcast is sent before the jump broadcast, which always points at
				// position 0.
				Intent intentchange = new Intent("com.tingshu.action.LISTCHANGED");
				intentchange.putExtra("change", 1);
				MyApplication.context.sendBroadcast(intentchange);

				Intent intent = new Intent("com.tingshu.action.JUMP");
				intent.putExtra("position", 0);
				MyApplication.context.sendBroadcast(intent);
			}
		}
		return false;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public boolean isIsscroll() {
		return isscroll;
	}

	public void setIsscroll(boolean isscroll) {
		this.isscroll = isscroll;
	}

	public HashMap getVoiceMap() {
		return voiceMap;
	}

	public void setVoiceMap(HashMap voiceMap) {
		this.voiceMap = voiceMap;
	}

}
