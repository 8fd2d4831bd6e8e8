/*
 * Shows one category's items as a paged list with status and sort filters. A ListThread posts
 * server JSON to this fragment's handler, and handleMessage either replaces the list when page 1
 * was loaded or appends to it otherwise, keeping a trailing null entry while more pages remain and
 * then advancing the page number. The filter buttons and reload change fields of the shared page
 * object and start a new ListThread with it. A message with what 80 instead copies a list into the
 * application's current list and broadcasts change and jump intents. setPage must be called before
 * the view is created, since onCreateView reads the category name from page.
 */
package com.galmedex.mkl.tingshu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.adapter.ListAdapter;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.thread.ListThread;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.JsonUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.galmedex.mkl.tingshu.vo.Page;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class ListFragment extends Fragment implements  Callback {
	
	private View view;
	/**
	 * Request state for every ListThread started here: category name, page number, total pages,
	 * order column and status value. The same instance is passed to each thread and is changed in
	 * place by the filters and by handleMessage.
	 */
	private Page page;
	private Handler myHandler;
	private TextView title;
	private LinearLayout layout;
	private ListView listview;
	private ListAdapter listAdapter;
	/**
	 * Set true when the scroll state changes and false after each page is merged; exposed through
	 * isIsscroll and setIsscroll.
	 */
	private boolean isscroll=false;
	/**
	 * Visible row range, start inclusive and end exclusive, from the last onScroll. The idle pass
	 * below advances start_index as it walks, so a second idle with no scroll in between finds
	 * nothing to do.
	 */
	private int start_index; 
	private int end_index;
	private RelativeLayout loadRl;
	private ProgressBar loadpb;
	private TextView loadtxt;
	private LinearLayout filterll;
	private TextView zttxtall;
	private TextView zttxtlz;
	private TextView zttxtwj;
	private TextView pxtxtzx;
	private TextView pxtxtrq;
	private TextView pxtxttj;
	
	private DbUtil dbutil;
	
	@SuppressLint("HandlerLeak") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =inflater.inflate(R.layout.fragment_list, container, false);
		
		
		dbutil=new DbUtil(this.getActivity());		
		
		title = (TextView) view.findViewById(R.id.title_text);
		title.setText(page.getCategoryName());
		layout=(LinearLayout) view.findViewById(R.id.title_back);
		layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Back hides the layout returned by getL2 and records "l1" as the current layout.
				MyApplication.getInstance().frameUtil.getL2().setVisibility(LinearLayout.GONE);
				MyApplication.getInstance().setCurrentLayout("l1");
			}			
		});
		
		myHandler=new Handler(this);	
		loadRl = (RelativeLayout) view.findViewById(R.id.loadRl);
    	loadpb= (ProgressBar) view.findViewById(R.id.loadpb);
    	loadtxt= (TextView) view.findViewById(R.id.loadtxt);
		// The adapter receives the same handler that every ListThread here posts to.
		listAdapter=new ListAdapter(this.getActivity(),this,myHandler);
		
		listview=(ListView) view.findViewById(R.id.listview);
		
		//滚动事件
		listview.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScrollStateChanged(final AbsListView view, int scrollState) {
				try{
					isscroll=true;
				      //停止滚动，加载可见项的图片
				      if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				    	  // Once scrolling stops, rows in the visible range that still show the
				    	  // placeholder get their image loaded; rows already showing an image are
				    	  // left alone, and the null "more" entry is skipped. Example:
				    	  // firstVisibleItem 4 with 6 visible rows walks indexes 4 to 9. Any
				    	  // exception, such as no ImageView found for a tag, ends the pass
				    	  // silently.
				    	  while(start_index<end_index){  						
								if(listAdapter.getListItems().get(start_index)!=null){
									// The ImageView is looked up by its tag, so the adapter must
									// tag it with the same WebTools.showEx value of picurl.
									ImageView img = (ImageView) listview.findViewWithTag(WebTools.showEx(listAdapter.getListItems().get(start_index).get("picurl")));
									// Drawables are compared by constant state, which is shared by
									// instances loaded from the same resource, so a freshly loaded
									// placeholder still matches.
									if(img.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable( R.drawable.friends_sends_pictures_no).getConstantState())){
										ImageLoader.getInstance().displayImage(WebTools.showEx(listAdapter.getListItems().get(start_index).get("picurl")), img, listAdapter.getOptions(),listAdapter.getAnimateFirstListener());  				
									}
								}
				    		 start_index++;  
				    	   }
				      }
				}catch(Exception e){}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only records the range; image loading waits for the idle state.
				start_index = firstVisibleItem;  
				end_index = firstVisibleItem + visibleItemCount; 				
			}
			
		});
			
		filterll=(LinearLayout) view.findViewById(R.id.filterll);
		
		Button filterbtnll=(Button) view.findViewById(R.id.filterbtnll);
		filterbtnll.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Toggles the filter panel with a 500 ms fade; clickability follows visibility.
				if(filterll.getVisibility()==LinearLayout.GONE){
					AlphaAnimation mShowAction = new AlphaAnimation(0, 1);  
					mShowAction.setFillAfter(true);
					mShowAction.setDuration(500); 
					filterll.startAnimation(mShowAction);
					filterll.setVisibility(LinearLayout.VISIBLE);
					filterll.setClickable(true);
				}else{
					AlphaAnimation mHiddenAction = new AlphaAnimation(1, 0);
					mHiddenAction.setDuration(500);
					mHiddenAction.setFillAfter(true);
					filterll.startAnimation(mHiddenAction);
					filterll.setVisibility(LinearLayout.GONE);
					filterll.setClickable(false);
				}
			}
		});
		
		zttxtall=(TextView) view.findViewById(R.id.zttxtall);
		zttxtlz=(TextView) view.findViewById(R.id.zttxtlz);
		zttxtwj=(TextView) view.findViewById(R.id.zttxtwj);
		
		// Each status button passes its own value to page.setTitle.
		zttxtall.setOnClickListener(new ZttxListener("",zttxtall));
		zttxtlz.setOnClickListener(new ZttxListener("连载中",zttxtlz));
		zttxtwj.setOnClickListener(new ZttxListener("完结",zttxtwj));
		
		pxtxtzx=(TextView) view.findViewById(R.id.pxtxtzx);
		pxtxtrq=(TextView) view.findViewById(R.id.pxtxtrq);
		pxtxttj=(TextView) view.findViewById(R.id.pxtxttj);	
		
		// Each sort button sets page's order column to "updatetime", "viewtime" or "tj".
		pxtxtzx.setOnClickListener(new PxtxListener("updatetime",pxtxtzx));
		pxtxtrq.setOnClickListener(new PxtxListener("viewtime",pxtxtrq));
		pxtxttj.setOnClickListener(new PxtxListener("tj",pxtxttj));
		
		loadFragmentData();									
		return view;
	}
	
	public void  loadFragmentData(){		
		// Requests the page that page currently points at; the reply is handled in handleMessage.
		new ListThread(myHandler,"voicetypelist",page).start();
	}
	
	/**
	 * Returns the screen to its defaults: shows the loading panel, selects updatetime ordering and
	 * the all-status button, closes the filter panel, then requests data. The page number is left
	 * as the caller set it, and handleMessage replaces the list only when it is 1.
	 */
	public void reload(){
		title.setText(page.getCategoryName());		
		loadRl.setVisibility(RelativeLayout.VISIBLE);		
		loadtxt.setText("");
		loadpb.setVisibility(ProgressBar.VISIBLE);	
		page.setOrdercolumn("updatetime");
		resetPxTextView();
		pxtxtzx.setTextColor(Color.parseColor("#25BFA0"));
		page.setTitle("");
		resetZtTextView();
		zttxtall.setTextColor(Color.parseColor("#25BFA0"));
		filterll.setVisibility(LinearLayout.GONE);
		filterll.setClickable(false);
		new ListThread(myHandler,"voicetypelist",page).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what==0){
			String json=WebTools.show(msg.getData().getString("json"));	
			if(!json.equals("")){
				List<HashMap> list=JsonUtil.getJsonListByKey(json,"voicelist");
				if(list!=null&&list.size()>0){
					// Keeps the number of the page just loaded, since replace or append is decided
					// by it after the total is read.
					int cpage=page.getPageNum();
					page.setTotalpage(WebTools.paserInt(JsonUtil.getJsonValue(json,"totalpage")));
					// Example: page 1 of 3 gets a trailing null so the adapter can show a more
					// row; on page 3 of 3, 3 < 3 fails and no null is added.
					if(page.getPageNum()<page.getTotalpage()){				
						list.add(null);
						listAdapter.setIsmore(true);
					}else{
						listAdapter.setIsmore(false);
					}
					if(cpage==1){				
						listAdapter.setListItems(list);  
						listview.setAdapter(listAdapter);
						loadRl.setVisibility(RelativeLayout.GONE);
					}else{
						// Removes the null left at the end by the previous page before appending,
						// so only the last loaded page can end with one.
						listAdapter.getListItems().remove(listAdapter.getListItems().size()-1);
						listAdapter.addListItems(list);
						listAdapter.notifyDataSetChanged();
					}	
					// Points page at the following page for the next request.
					page.setPageNum(page.getPageNum()+1);
					isscroll=false;					
				}else{
					// An empty or missing list shows the error text in place of the spinner on
					// page 1, and only a toast on later pages so the rows already shown stay.
					if(page.getPageNum()==1){
						loadtxt.setText("获取服务器数据出现错误！");
						loadpb.setVisibility(ProgressBar.GONE);
					}else{
						Toast toast = Toast.makeText(this.getActivity().getApplicationContext(), "获取服务器数据出现错误！", Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}else{
				loadtxt.setText("获取服务器数据出现错误！");
				loadpb.setVisibility(ProgressBar.GONE);
			}
		}
		// Replaces the application's current list with these items, each given an isdown value
		// from the local database by its id. LISTCHANGED and JUMP are broadcast only after the
		// list is filled.
		if(msg.what==80){
			String json=WebTools.show(msg.getData().getString("json"));	
			if(!json.equals("")){
				List<HashMap> list=JsonUtil.getJsonListByKey(json,"voicelist");
				if(list==null){
					return false;
				}
				for(int i=0;i<list.size();i++){
					list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
				}
				// voiceMap is one field reused across messages: these keys are overwritten each
				// time, with paging fixed at page 1 of the returned totalpage, and the same map
				// instance is handed to setCvt.
				voiceMap.put("prepage", "0");
				voiceMap.put("nextpage", "2");
				voiceMap.put("pagenum", "1");
				voiceMap.put("totalpage", JsonUtil.getJsonValue(json,"totalpage"));
				voiceMap.put("state", "1");
				MyApplication.getInstance().setCvt(voiceMap);
				MyApplication.getInstance().getCvlist().clear();				
				for(int k=0;k<list.size();k++){
					MyApplication.getInstance().getCvlist().add(list.get(k));
				}
				Intent intentchange = new Intent("com.tingshu.action.LISTCHANGED");
				intentchange.putExtra("change", 1);
				MyApplication.context.sendBroadcast(intentchange);   
				Intent intent1 = new Intent("com.tingshu.action.JUMP");
				intent1.putExtra("position", 0);
				MyApplication.context.sendBroadcast(intent1); 
				
			}
		}
		return false;
	}	
	
	/**
	 * Applies one status value: colours its own text, restarts at page 1 so handleMessage replaces
	 * the list, and hides the panel. Taps do nothing while the panel is gone.
	 */
	public class ZttxListener implements OnClickListener{
		private String zt="";
		private TextView tv;
		public ZttxListener(String z,TextView t){
			zt=z;
			tv=t;
		}

		@Override
		public void onClick(View v) {
			if(filterll.getVisibility()!=LinearLayout.GONE){
				resetZtTextView();
				tv.setTextColor(Color.parseColor("#25BFA0"));
				page.setPageNum(1);
				page.setTitle(zt);
				new ListThread(myHandler,"voicetypelist",page).start();
				
				AlphaAnimation mHiddenAction = new AlphaAnimation(1, 0);  
				mHiddenAction.setDuration(500);
				mHiddenAction.setFillAfter(true);
				filterll.startAnimation(mHiddenAction);
				filterll.setVisibility(LinearLayout.GONE);
				filterll.setClickable(false);
			}
		}			
	}
	
	/**
	 * Same flow as ZttxListener, but sets the order column instead of the status value.
	 */
	public class PxtxListener implements OnClickListener{
		private String px="";
		private TextView tv;
		public PxtxListener(String z,TextView t){
			px=z;
			tv=t;
		}
		@Override
		public void onClick(View v) {
			if(filterll.getVisibility()!=LinearLayout.GONE){
				resetPxTextView();
				tv.setTextColor(Color.parseColor("#25BFA0"));
				page.setPageNum(1);
				page.setOrdercolumn(px);
				new ListThread(myHandler,"voicetypelist",page).start();
				
				AlphaAnimation mHiddenAction = new AlphaAnimation(1, 0);  
				mHiddenAction.setDuration(500);
				mHiddenAction.setFillAfter(true);
				filterll.startAnimation(mHiddenAction);
				filterll.setVisibility(LinearLayout.GONE);
				filterll.setClickable(false);
			}
		}		
	}
	/**
	 * Both reset helpers turn one group black, so after the caller colours one entry, exactly one
	 * choice per group is highlighted.
	 */
	private void resetZtTextView(){
		zttxtall.setTextColor(Color.parseColor("#000000"));
		zttxtlz.setTextColor(Color.parseColor("#000000"));
		zttxtwj.setTextColor(Color.parseColor("#000000"));
	}
	
	private void resetPxTextView(){
		pxtxtzx.setTextColor(Color.parseColor("#000000"));
		pxtxtrq.setTextColor(Color.parseColor("#000000"));
		pxtxttj.setTextColor(Color.parseColor("#000000"));
	}
	private HashMap voiceMap=new HashMap();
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
