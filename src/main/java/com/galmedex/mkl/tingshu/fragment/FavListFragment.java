/*
 * Shows the user's saved-book list in pages and lets them delete one entry or clear them all.
 * ListThread fetches pages and ViewThread sends the delete and clear requests; both report back
 * through one Handler whose callback is this fragment. The adapter is given the same handler and
 * calls back into the fragment through setDelMap, getConfirmDialog and isIsscroll. page counts up
 * after each page that loads, and reload sets it back to 1. Handler message 80 loads a voice list
 * into the app-wide player state.
 */
package com.galmedex.mkl.tingshu.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.adapter.FavListAdapter;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.thread.ListThread;
import com.galmedex.mkl.tingshu.thread.ViewThread;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.JsonUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.galmedex.mkl.tingshu.vo.Page;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class FavListFragment extends Fragment implements Handler.Callback{
	
	private View view;
	private FavListAdapter favListAdapter;
	private Handler myHandler;
	private ListView favlistview;
	private Page page;
	private DbUtil dbutil;
	/**
	 * Indices of the rows on screen, set by onScroll; end_index is exclusive.
	 */
	private int start_index, end_index;
	private AlertDialog confirmDialog;//删除提示框
	private AlertDialog clearDialog;//清除提示框
	private LinearLayout layout;//返回按钮
	private HashMap delMap=null;
	private RelativeLayout loadRl;
	private ProgressBar loadpb;
	private TextView loadtxt;
	/**
	 * Set to true when a scroll starts, and back to false after a page loads or on reload.
	 */
	private boolean isscroll=false;
	/**
	 * Paging data for the voice list sent to the application in message 80.
	 */
	private HashMap voiceMap=new HashMap();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_fav, container, false);
		dbutil=new DbUtil(getActivity());
		loadRl = (RelativeLayout) view.findViewById(R.id.loadRl);
		loadpb=(ProgressBar) view.findViewById(R.id.loadpb);
		loadtxt=(TextView) view.findViewById(R.id.loadtxt);
		
		layout=(LinearLayout) view.findViewById(R.id.title_back);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the L5 layer and marks l1 as the current layout.
				MyApplication.getInstance().frameUtil.getL5().setVisibility(View.GONE);
				MyApplication.getInstance().setCurrentLayout("l1");
			}
		});
		initConfirmDialog();
		initClearDialog();
		Button clearallbtnll=(Button) view.findViewById(R.id.clearallbtnll);
		clearallbtnll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clearDialog.show();
			}
		});
		
		favlistview=(ListView) view.findViewById(R.id.favlistview);
		favlistview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try{
					isscroll=true;
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
						// Walks the visible range from the last onScroll call. With
						// firstVisibleItem 4 and visibleItemCount 6 it checks rows 4 to 9. Only
						// images still showing the placeholder are loaded, so images already shown
						// are not fetched again. start_index advances as it goes, so the next idle
						// event does nothing until onScroll resets it.
						while(start_index < end_index){
							// A null entry is the "more" row added in handleMessage and has no
							// picture.
							if(favListAdapter.getListItems().get(start_index) != null){
								ImageView img=(ImageView) favlistview.findViewWithTag(WebTools.showEx(favListAdapter.getListItems().get(start_index).get("picurl")));
								if(img.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.friends_sends_pictures_no).getConstantState())){
									ImageLoader.getInstance().displayImage(WebTools.showEx(favListAdapter.getListItems().get(start_index).get("picurl")),
											img, favListAdapter.getOptions(), favListAdapter.getAnimateFirstListener());
								}
							}
							start_index++;
						}
					}
				}catch(Exception ex){
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				start_index = firstVisibleItem;
				end_index = firstVisibleItem + visibleItemCount;
			}
			
		});
		myHandler = new Handler(this);
		// The adapter gets both the fragment and the handler, so its callbacks can reach the
		// dialogs and send messages.
		favListAdapter=new FavListAdapter(getActivity(),this,myHandler);
		page = new Page();
		// The first request always asks for page 1, which handleMessage treats as a fresh list.
		page.setPageNum(1);
		loadFragmentData();
		return view;
	}
	
	/**
	 * 填充list的数据
	 */
	public void loadFragmentData() {
		new ListThread(myHandler, "favlist", page).start();
	}
	
	/**
	 * 重新加载数据
	 */
	public void reload(){
		isscroll=false;
		// Clears the application-wide fav flag before the list is fetched again.
		MyApplication.fav=false;
		page.setPageNum(1);
		loadRl.setVisibility(View.VISIBLE);
		loadtxt.setText("");
		loadpb.setVisibility(View.VISIBLE);
		new ListThread(myHandler, "favlist", page).start();
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		// what 0 is a page of saved books from ListThread.
		if(msg.what==0){
			String json = WebTools.show(msg.getData().getString("json"));
			if(!json.equals("")){
				//填充列表数据		
				List<HashMap> list = JsonUtil.getJsonListByKey(json, "favlist");
				if(list != null && list.size() > 0){
					// cpage is read before setPageNum below, so it picks between the first-page
					// path and the append path.
					int cpage=page.getPageNum();
					page.setTotalpage(WebTools.paserInt(JsonUtil.getJsonValue(json, "totalpage")));
					// If more pages remain, a null is appended as a placeholder for the "more"
					// row. With totalpage 3, pages 1 and 2 get it and page 3 does not.
					if(page.getPageNum()<page.getTotalpage()){
						list.add(null);
						favListAdapter.setIsmore(true);
					}else{
						favListAdapter.setIsmore(false);
					}
					if(cpage==1){
						favListAdapter.setListItems(list);
						favlistview.setAdapter(favListAdapter);
						loadRl.setVisibility(View.GONE);
					}else{
						// Removes the old placeholder, which is the last entry, before the new
						// page and its own placeholder are added.
						favListAdapter.getListItems().remove(favListAdapter.getListItems().size()-1);
						favListAdapter.addListItems(list);
						favListAdapter.notifyDataSetChanged();
					}
					page.setPageNum(page.getPageNum()+1);
					isscroll=false;
				}else{
					// An empty first page means the user has no saved books, so the loader shows a
					// message instead of an error.
					if(page.getPageNum()==1){
						loadtxt.setText("您还没有收藏小说！");
						loadpb.setVisibility(View.GONE);
					}else{
						Toast.makeText(getActivity().getApplicationContext(), "获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
					}
				}
			}else{
				loadtxt.setText("获取服务器数据出现错误！");
				loadpb.setVisibility(View.GONE);
			}
		}	
		// what 4 is the single-delete reply. On status 200 the entry stored by setDelMap is
		// removed from the list.
		if(msg.what==4){
			String json = WebTools.show(msg.getData().getString("json"));
			if(!json.equals("")){
				if(WebTools.show(JsonUtil.getJsonValue(json, "status")).equals("200")){
					favListAdapter.getListItems().remove(delMap);
					favListAdapter.notifyDataSetChanged();
				}
			}else{
				Toast.makeText(getActivity().getApplicationContext(), "获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
			}
		}	
		// what 5 is the clear-all reply. On status 200 the whole list is emptied.
		if(msg.what==5){
			String json = WebTools.show(msg.getData().getString("json"));
			if(!json.equals("")){
				if(WebTools.show(JsonUtil.getJsonValue(json, "status")).equals("200")){
					favListAdapter.getListItems().clear();
					favListAdapter.notifyDataSetChanged();
				}
			}else{
				Toast.makeText(getActivity().getApplicationContext(), "获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
			}
		}	
		// what 80 carries a voice list. It is installed as page 1 of the application's current
		// list, and the player is told to jump to position 0.
		if(msg.what==80){
			String json = WebTools.show(msg.getData().getString("json"));
			if(!json.equals("")){
				List<HashMap> list=JsonUtil.getJsonListByKey(json, "voicelist");
				if(list==null){
					return false;
				}
				for (int i=0;i<list.size();i++) {
					// Marks each item with whether the local database already has it downloaded.
					list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
				}
				voiceMap.put("prepage", "0");
				voiceMap.put("nextpage", "2");
				voiceMap.put("pagenum", "1");
				voiceMap.put("totalpage", JsonUtil.getJsonValue(json, "totalpage"));
				voiceMap.put("state", "1");
				MyApplication.getInstance().setCvt(voiceMap);
				// The shared list is emptied and refilled in place, not replaced.
				MyApplication.getInstance().getCvlist().clear();
				for (int k=0;k<list.size();k++) {
					MyApplication.getInstance().getCvlist().add(list.get(k));
				}
				// The list-changed broadcast goes out before the jump broadcast, so receivers see
				// the new list before they are asked to play from it.
				Intent intentchange = new Intent("com.tingshu.action.LISTCHANGED");
				intentchange.putExtra("change", 1);
				MyApplication.context.sendBroadcast(intentchange);
				Intent intent1=new Intent("com.tingshu.action.JUMP");
				intent1.putExtra("position", 0);
				MyApplication.context.sendBroadcast(intent1);
			}
		}	
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	
	private void initConfirmDialog() {
		View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirmsmall, null);
		confirmDialog = new AlertDialog.Builder(getActivity()).create();
		confirmDialog.setView(layout, 0, 0, 0, 0);
		TextView confirmtitle = (TextView) layout
				.findViewById(R.id.confirmtitle);
		confirmtitle.setText("删除");
		TextView confirmcontent = (TextView) layout
				.findViewById(R.id.confirmcontent);
		confirmcontent.setText("删除本小说收藏信息？");
		LinearLayout btnText = (LinearLayout) layout.findViewById(R.id.positive_btn_layout);
		btnText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Needs setDelMap to have been called first. Errors, such as a null delMap,
					// are swallowed and leave the dialog open.
					new ViewThread(myHandler, "favdel", WebTools.show(delMap.get("id"))).start();
					confirmDialog.dismiss();
				} catch (Exception exception) {
				}
			}
		});
		LinearLayout negtive_btn = (LinearLayout) layout.findViewById(R.id.negtive_btn_layout);
		negtive_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					confirmDialog.dismiss();
				} catch (Exception exception) {
				}
			}
		});
	}
	
	private void initClearDialog() {
		View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirmsmall, null);
		clearDialog = new AlertDialog.Builder(getActivity()).create();
		clearDialog.setView(layout, 0, 0, 0, 0);
		TextView confirmtitle = (TextView) layout
				.findViewById(R.id.confirmtitle);
		confirmtitle.setText("清空收藏");
		TextView confirmcontent = (TextView) layout
				.findViewById(R.id.confirmcontent);
		confirmcontent.setText("清空所有收藏信息？");
		LinearLayout btnText = (LinearLayout) layout.findViewById(R.id.positive_btn_layout);
		btnText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Clear-all sends an empty id, and the reply comes back as what 5.
					new ViewThread(myHandler, "favdelall", "").start();
					clearDialog.dismiss();
				} catch (Exception exception) {
				}
			}
		});
		LinearLayout negtive_btn = (LinearLayout) layout.findViewById(R.id.negtive_btn_layout);
		negtive_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					clearDialog.dismiss();
				} catch (Exception exception) {
				}
			}
		});
	}

	/**
	 * Lets callers show the delete prompt after calling setDelMap.
	 */
	public AlertDialog getConfirmDialog() {
		return confirmDialog;
	}

	/**
	 * The entry to delete. It is both the source of the id sent and the object later removed from
	 * the list.
	 */
	public void setDelMap(HashMap delMap) {
		this.delMap = delMap;
	}

	public boolean isIsscroll() {
		return isscroll;
	}

	public HashMap getVoiceMap() {
		return voiceMap;
	}

	public void setVoiceMap(HashMap voiceMap) {
		this.voiceMap = voiceMap;
	}

}
