/*
 * Shows a scrolling list of ranking sections fetched from the server page by page, from
 * categoryindex 1 up to categorysize. loadFragmentData asks for the first page once per created
 * view. loadmore asks for the next page when the scroll view reaches its bottom or the "more" row
 * is tapped. Each MainThread reply comes back to handleMessage on the UI thread as a what==0
 * message; loadph builds the page into a new panel on a worker thread, then posts what==11 so the
 * UI thread attaches it, starts the cover loads and advances categoryindex. A cover tap hands the
 * item's page and screen position to translateUtil with myHandler, and a what==80 reply replaces
 * the application's play list and broadcasts a change.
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
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.view.BorderScrollView;
import cn.trinea.android.common.view.BorderScrollView.OnBorderListener;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.ViewActivity;
import com.galmedex.mkl.tingshu.base.MyApplication;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainPhFragment extends Fragment implements Handler.Callback{
	/**
	 * Set while a page request or build is in flight, so the bottom-border callback and the "more"
	 * row cannot start a second request for the same categoryindex. Cleared in the what==11
	 * branch, and by an empty reply (which a failed build also posts), so a later loadmore asks
	 * for the same page again.
	 */
	private boolean loaddata=false;
	private View view;
	/**
	 * mainphlayoutpanel holds the panel last built by loadph; the what==11 branch reads it, so
	 * nothing may replace it between a build and that message.
	 */
	private LinearLayout mainphll,mainphlayoutpanel;
	private RelativeLayout loadRl;
	private ProgressBar loadpb;
	private TextView loadtxt;
	private BorderScrollView borderScrollView;
	private Handler myHandler;
	/**
	 * One-based number of the next page to request; only the what==11 branch advances it, so a
	 * failed or empty reply leaves it unchanged.
	 */
	private int categoryindex=1;
	/**
	 * Last page number loadmore will request; once page 16 is shown, categoryindex is 17 and
	 * loadmore only shows the end text.
	 */
	private int categorysize=16;
	/**
	 * Guards loadFragmentData so the first page is requested only once per created view.
	 */
	private boolean isload;
	private DbUtil dbutil;
	private TranslateUtil translateUtil;
	private RelativeLayout rlmore;
	private TextView loadmoretxt;
	private int screenWidth;
	private int screenHeight;
	private DisplayImageOptions options;
	/**
	 * Pairs of cover url and ImageView for the page being built: loadph clears and fills it, and
	 * the what==11 branch starts the image loads from it.
	 */
	private List<HashMap> allpiclist;
	
	/**
	 * The what==80 branch fills this map with paging keys and hands it to the application; a cover
	 * click replaces it with that item's own map, so those keys are then written into the item.
	 */
	private HashMap voiceMap=new HashMap();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset on every view creation so loadFragmentData can fetch again, from the first page,
		// for a freshly inflated view.
		isload=false;
		categoryindex=1;
		dbutil=new DbUtil(this.getActivity());
		screenWidth=AppUtil.getWidth(this.getActivity());
		screenHeight=AppUtil.getHeight(this.getActivity());
		view=inflater.inflate(R.layout.fragment_main_ph, container, false);
		LinearLayout searchll=(LinearLayout)view.findViewById(R.id.searchll);
		searchll.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				OpenVoiceUtil.openSearchList(MyApplication.getInstance().frameUtil.getL3(), MyApplication.getInstance().getFrameUtil().getManager());
				
			}
		
		});
		mainphll=(LinearLayout)view.findViewById(R.id.mainphll);
		loadRl=(RelativeLayout)view.findViewById(R.id.loadRl);
		loadpb=(ProgressBar)view.findViewById(R.id.loadpb);
		loadtxt=(TextView)view.findViewById(R.id.loadtxt);
		borderScrollView=(BorderScrollView)view.findViewById(R.id.scroll_view);
		borderScrollView.setOnBorderListener(new OnBorderListener(){
			@Override
			public void onTop() {
				
			}

			@Override
			public void onBottom() {
				if(!loaddata){
					loadmore();
				}								
			}
			
		});
	
		rlmore=(RelativeLayout)view.findViewById(R.id.rlmore);
		rlmore.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!loaddata){
					loadmore();
				}							
			}
			
		});
		loadmoretxt=(TextView)view.findViewById(R.id.loadmoretxt);

		rlmore.setVisibility(View.GONE);
		allpiclist=new ArrayList<HashMap>();
		// One options object is shared by every cover load started in the what==11 branch.
		options = new DisplayImageOptions.Builder()
	    .resetViewBeforeLoading(true)
	    .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
	    .imageScaleType(ImageScaleType.EXACTLY)//设置图片以如何的编码方式显示
	    .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
		.considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）	
		.displayer(new FadeInBitmapDisplayer(300))//是否图片加载好后渐入的动画时间
	    .build();	
		// Replies to loadmore requests and cover clicks come back through this handler, which is
		// created on the UI thread, so handleMessage runs there.
		myHandler=new Handler(this);
		translateUtil=new TranslateUtil();
		return view;
	}
	
	private void loadmore(){
    	// Set before the range check, so past the last page it stays true and the bottom and
    	// "more" callbacks stop calling loadmore.
    	loaddata=true;
		if(categoryindex<=categorysize){
			// Requests page categoryindex; the reply arrives as a what==0 message.
			MainThread mainThread=new MainThread(myHandler,"mainph",categoryindex);	   
		    mainThread.start();
		}else{
			loadmoretxt.setText("已经到底了！");
		}
    }
	public void loadFragmentData(){
		if(!isload){
			isload=true;
			// A new Handler with the same callback still routes the reply to handleMessage on the
			// UI thread.
			MainThread mainThread=new MainThread(new Handler(this),"mainph",categoryindex);	   
		    mainThread.start();
		}
	}
	@Override
	public boolean handleMessage(Message msg){
	  if(msg.what==0){
		 // A blank json string takes the empty-reply branch below.
		 final String json=WebTools.show(msg.getData().getString("json"));    
         if(!json.equals("")){
        	 // The page's views are built off the UI thread; the UI thread only attaches the
        	 // finished panel when what==11 arrives.
        	 new Thread(new Runnable(){

				@Override
				public void run() {
					// A failed build posts no 11; it posts an empty 0, handled as an empty reply.
					try{
						loadph(json);
					     Message msg=new Message();
		    	    	 msg.what=11;
		    	    	 myHandler.sendMessage(msg);	
					}catch(Exception e){
						e.printStackTrace();
						myHandler.sendEmptyMessage(0);
					}
					
				}
        	 }).start();
        	
       	
         }else{
        	  // An empty reply only shows an error while no page is shown yet. For later pages it
        	  // is silent; loaddata is cleared so the page can be asked for again.
        	  if(categoryindex==1){
       			  loadtxt.setText("获取服务器数据出现错误！");
       			  loadpb.setVisibility(View.GONE);
        	  }
        	  loaddata=false;
         }
	   }
	  if(msg.what==11){
		
	    	  	// Each page's panel is appended below the panels of earlier pages.
	    	  	mainphll.addView(mainphlayoutpanel);
	    	  	// Only the first page replaces the loading indicator.
	    	  	if(categoryindex==1){
	    	  		loadRl.setVisibility(View.GONE);
	    	  	}    	  	
	    	  	rlmore.setVisibility(View.VISIBLE);
	    	  	// Advancing here, after the panel is shown, is what makes the next loadmore ask
	    	  	// for the following page; e.g. once page 1 is attached, categoryindex becomes 2.
	    	  	categoryindex++;
	    	  	loaddata=false;
	    	  	// Tags each cover with its url before starting its load with the shared options;
	    	  	// the loop walks the list from its last entry back to its first.
	    	  	for(int k=allpiclist.size()-1;k>=0;k--){
	    	  		HashMap map=allpiclist.get(k);
	    	  		ImageView iv=(ImageView)map.get("imgview");
	    	  		iv.setTag(WebTools.show(map.get("picurl")));
	    	  		ImageLoader.getInstance().displayImage(WebTools.show(map.get("picurl")), iv, options); 
	    	  	}
	    	 
	  }
	  if(msg.what==80){
		  final String json=WebTools.show(msg.getData().getString("json"));
		  // Only a non-blank reply that has a voicelist changes the play list; otherwise the
		  // current list is left as it was.
		  if(!json.equals("")){
		
			  List<HashMap> list=JsonUtil.getJsonListByKey(json, "voicelist");
			  if(list==null){
				  return false;
			  }
	    	  	int i;
	    	  	for( i=0;i<list.size();i++){
	    	  		// Marks each entry with dbutil's download state for its id before it enters
	    	  		// the shared list.
	    	  		list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
	    	  	}
	    	  	// Paging state for the new list starts at page 1, with previous page 0 and next
	    	  	// page 2; the page total comes from the reply.
	    	  	voiceMap.put("prepage","0");
	  			voiceMap.put("nextpage","2");
	  			voiceMap.put("pagenum","1");
	  			voiceMap.put("totalpage",JsonUtil.getJsonValue(json, "totalpage"));
	  			voiceMap.put("state","1");
	  			
	  			MyApplication.getInstance().setCvt(voiceMap);
	  			// The application's list is cleared and refilled in place with the new entries, in
	  			// reply order.
	  			MyApplication.getInstance().getCvlist().clear();
	  			
	  		
				for(int k=0;k< list.size();k++){
					MyApplication.getInstance().getCvlist().add(list.get(k));
				}
						
					//发出改变列表广播
					Intent intentchange=new Intent("com.tingshu.action.LISTCHANGED");
					intentchange.putExtra("change",1);
					MyApplication.context.sendBroadcast(intentchange);	
					
					//播放第一首
					Intent intent2=new Intent("com.tingshu.action.JUMP");
					intent2.putExtra("position",0);
					MyApplication.context.sendBroadcast(intent2);
		  }
	  }
	  // Returns false for every message, including a what value that matches no branch.
	  return false;
	}
	/**
	 * Builds views off the UI thread: one new panel for the page, holding one header row plus one
	 * row per item for every category in "categoryphlist"; what==11 attaches it. Any exception is
	 * passed on to the caller, which then posts no 11.
	 */
	private void loadph(String json){
		try{
			  // categoryphlist holds one entry per ranking section; each entry's types field is
			  // itself a JSON list of items.
			  final	List<HashMap> tjcategory=JsonUtil.getJsonListByKey(json, "categoryphlist");
			    // Converts the dp sizes used below to pixels once per page. getActivity() is
			    // called here on the worker thread; if the fragment is detached it returns null,
			    // and the resulting exception reaches the caller's catch.
			    int dip1=DipPixUtil.dip2px(getActivity().getApplicationContext(), 1);
			    int dip3=DipPixUtil.dip2px(getActivity().getApplicationContext(), 3);
			    int dip5=DipPixUtil.dip2px(getActivity().getApplicationContext(), 5);
			    int dip15=DipPixUtil.dip2px(getActivity().getApplicationContext(), 15);
			    int dip8=DipPixUtil.dip2px(getActivity().getApplicationContext(), 8);
			    int dip20=DipPixUtil.dip2px(getActivity().getApplicationContext(), 20);
			    // Cleared first so what==11 loads only this page's covers; covers of earlier pages
			    // were started when those pages were attached.
			    allpiclist.clear();
			    	  // A new panel per page, so what==11 can append it without touching the
			    	  // panels already shown.
			    	  mainphlayoutpanel=new LinearLayout(getActivity().getApplicationContext());
			    	  
			    	  LinearLayout.LayoutParams layoutParams   =   new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
			    	  mainphlayoutpanel.setGravity(Gravity.CENTER_VERTICAL);
			    	  mainphlayoutpanel.setOrientation(LinearLayout.VERTICAL);
			    	  mainphlayoutpanel.setBackgroundColor(Color.WHITE);
			    	  // The 5 dp bottom margin separates this page's panel from the next one.
			    	  layoutParams.setMargins(0, 0, 0, dip5);
			    	  mainphlayoutpanel.setLayoutParams(layoutParams);  
				for(int i=0;i<tjcategory.size();i++){
					// tjlist and fi are final so the click listeners below can read this section's
					// data when clicked.
					final 	List<HashMap> tjlist=JsonUtil.getJsonList(WebTools.show(tjcategory.get(i).get("types")));
					final int fi=i;
			    	  
			    	  // 1 dp divider above each section header.
			    	  LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip1); 
			    	  ImageView line=new ImageView(getActivity().getApplicationContext());
			    	  line.setBackgroundColor(Color.parseColor("#F7F7F7"));
			    	  line.setLayoutParams(layoutParams1);
			    	  mainphlayoutpanel.addView(line);
			    	  
					  RelativeLayout rlayout=new RelativeLayout(getActivity().getApplicationContext());
					  // Header row 40 dp high, twice the 20 dp size.
					  RelativeLayout.LayoutParams rlayoutParams   =   new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, dip20*2); 
					  rlayout.setLayoutParams(rlayoutParams);		    	    
			    	  
					  RelativeLayout.LayoutParams rclayoutParams   =   new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				      rclayoutParams.setMargins(dip8,dip5, 0, 0); 
				      rclayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					  ImageView imageView=new ImageView(getActivity().getApplicationContext());
				   	  imageView.setImageResource(R.drawable.tjarrow);
					  imageView.setLayoutParams(rclayoutParams);
					  rlayout.addView(imageView);
					  
					  RelativeLayout.LayoutParams rclayoutParams1   =   new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					  // The 20 dp left margin puts the title to the right of the arrow, which sits
					  // 8 dp in.
					  rclayoutParams1.setMargins(dip20, 0, 0, 0); 
					  rclayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
					  TextView textView = new TextView(getActivity().getApplicationContext()); 
					  textView.setText(tjcategory.get(i).get("categoryname")+"排行"); 
					  textView.setTextColor(Color.parseColor("#ff000000")); 
					  textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17); 
					  textView.setLayoutParams(rclayoutParams1);
					  rlayout.addView(textView);
					  
					
					  RelativeLayout.LayoutParams rclayoutParams2   =   new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					  // The "more" label and the arrow are both aligned to the right edge: the
					  // label 20 dp in, the arrow 5 dp in.
					  rclayoutParams2.setMargins(0, 0, dip20, 0); 
					  rclayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
					  rclayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					  TextView textViewMore = new TextView(getActivity().getApplicationContext()); 
					  textViewMore.setText("更多"); 
					  textViewMore.setTextColor(Color.parseColor("#ff000000")); 
					  textViewMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17); 
					  textViewMore.setLayoutParams(rclayoutParams2);
					  rlayout.addView(textViewMore);
					  
					  RelativeLayout.LayoutParams rclayoutParams3   =   new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					  rclayoutParams3.setMargins(0, 0, dip5, 0); 
					  rclayoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
					  rclayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					  ImageView imageViewArrow = new ImageView(getActivity().getApplicationContext());
					  imageViewArrow.setImageResource(R.drawable.mm_submenu);
					  imageViewArrow.setScaleType(ImageView.ScaleType.MATRIX);
					  imageViewArrow.setLayoutParams(rclayoutParams3);
					  rlayout.addView(imageViewArrow);
					  
					  rlayout.setBackgroundResource(R.drawable.listbg);
					  rlayout.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								
								// Opens the section's full list by its categoryid and
								// categoryname, read through fi at click time.
								OpenVoiceUtil.openList(MyApplication.getInstance().frameUtil.getL2(), MyApplication.getInstance().frameUtil.getManager(),WebTools.show(tjcategory.get(fi).get("categoryid")),WebTools.show(tjcategory.get(fi).get("categoryname")));
							
							}
						});
		    	      mainphlayoutpanel.addView(rlayout);
		    	      
		    	      // 5 dp divider between the header and the section's first item.
		    	      LinearLayout.LayoutParams layoutParams2   =   new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, dip5);
			    	  ImageView line1=new ImageView(getActivity().getApplicationContext());
			    	  line1.setBackgroundColor(Color.parseColor("#F7F7F7"));
			    	  line1.setLayoutParams(layoutParams2);
			    	  mainphlayoutpanel.addView(line1);
			    	  
		    	   for(int j=0;j<tjlist.size();j++){
		    		   
		    		    // k fixes this item's index for the listeners.
		    		    final int k=j;
						LinearLayout layoutpanel=new LinearLayout(getActivity().getApplicationContext());
						LinearLayout.LayoutParams layoutParams3   =   new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
						layoutpanel.setGravity(Gravity.CENTER_VERTICAL);
						layoutpanel.setOrientation(LinearLayout.HORIZONTAL);	
						layoutpanel.setLayoutParams(layoutParams3);
						layoutpanel.setPadding(dip5, dip5, dip5, dip5);	
						layoutpanel.setBackgroundResource(R.drawable.border);
						RelativeLayout rlimagelayout=new RelativeLayout(getActivity().getApplicationContext());
						// The cover box is a sixth of the screen width plus 5 dp wide, and plus 15
						// dp high; e.g. on a 720 px screen where 5 dp is 10 px and 15 dp is 30 px,
						// it is 130 by 150 px. The same params object also sizes the cover image.
						RelativeLayout.LayoutParams rlimagelayoutParams   =   new RelativeLayout.LayoutParams( screenWidth/6+dip5, screenWidth/6+dip15); 
						rlimagelayout.setLayoutParams(rlimagelayoutParams);
						final ImageView zxPic=new ImageView(getActivity().getApplicationContext());
						// Placeholder shown until what==11 starts the cover load.
						zxPic.setImageResource(R.drawable.friends_sends_pictures_no);
						zxPic.setScaleType(ScaleType.FIT_XY);
						zxPic.setLayoutParams(rlimagelayoutParams);
						rlimagelayout.addView(zxPic);
						
						
						// Records the cover view with its url so what==11 can load it after the
						// panel is attached.
						HashMap picmap=new HashMap();
						picmap.put("picurl",  WebTools.show(tjlist.get(j).get("picurl")));
						picmap.put("imgview", zxPic);
						allpiclist.add(picmap);
						
						
						// The play badge is a square a twelfth of the screen width on a side, in
						// the cover's bottom-right corner; 60 px on a 720 px screen.
						RelativeLayout.LayoutParams rclayoutParams4   =   new RelativeLayout.LayoutParams( screenWidth/12, screenWidth/12); 
						rclayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rclayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	
						ImageView playPic=new ImageView(getActivity().getApplicationContext());
						playPic.setImageResource(R.drawable.play2);	
						playPic.setLayoutParams(layoutParams3);						
						playPic.setLayoutParams(rclayoutParams4);
						rlimagelayout.addView(playPic);
						rlimagelayout.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								// The Page asks for the first page of this item's entries, with
								// order column "80".
								Page page=new Page();
								page.setTypeId(WebTools.show(tjlist.get(k).get("id")));
								page.setPageNum(1);
								page.setOrdercolumn("80");	
					    	    // Remembers the clicked item; the what==80 branch later writes
					    	    // paging keys into this same map.
					    	    voiceMap=tjlist.get(k);	
					    	    int[] location = new int[2];
					    	    // The cover's on-screen position is given to translateUtil along
					    	    // with the screen height, the page and myHandler before
					    	    // playTranslate is called.
					    	    zxPic.getLocationOnScreen(location);
							    int x = location[0];
							    int y= location[1];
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
						
						// The detail column takes the remaining width (weight 1) at the cover's
						// height; the left margin set just after still applies, because the view
						// keeps this same params object.
						LinearLayout.LayoutParams layoutParams4   =   new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, screenWidth/6+dip15,1); 
						LinearLayout layoutdetail=new LinearLayout(getActivity().getApplicationContext());
						layoutdetail.setOrientation(LinearLayout.VERTICAL);	
						layoutdetail.setLayoutParams(layoutParams4);
							
						layoutParams4.setMargins(dip5, 0, 0, 0);
					
						
						// Each of the four text lines has weight 1 and is single-line, so they
						// share the column height equally.
						LinearLayout.LayoutParams layoutParams5=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
						TextView zxTitle = new TextView(getActivity().getApplicationContext()); 
						zxTitle.setText(WebTools.show(tjlist.get(j).get("name"))); 
						zxTitle.setTextColor(Color.parseColor("#ff000000")); 
						zxTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13); 
						zxTitle.setSingleLine(true);
						zxTitle.setLayoutParams(layoutParams5);
						layoutdetail.addView(zxTitle);
						
						LinearLayout.LayoutParams layoutParams6=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
						TextView voiceinfo = new TextView(getActivity().getApplicationContext()); 
						// The second line joins the item's zz and by values with a space.
						voiceinfo.setText(WebTools.show(tjlist.get(j).get("zz"))+" "+WebTools.show(tjlist.get(j).get("by"))); 
						voiceinfo.setTextColor(Color.parseColor("#ff000000")); 
						voiceinfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13); 
						voiceinfo.setSingleLine(true);
						voiceinfo.setLayoutParams(layoutParams6);
						layoutdetail.addView(voiceinfo);
						
						LinearLayout.LayoutParams layoutParams7=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
						TextView vtime = new TextView(getActivity().getApplicationContext()); 
						vtime.setText("收听："+WebTools.show(tjlist.get(j).get("viewtime"))+" "+WebTools.show(tjlist.get(j).get("zt"))); 
						vtime.setTextColor(Color.parseColor("#ff000000")); 
						vtime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13); 
						vtime.setSingleLine(true);
						vtime.setLayoutParams(layoutParams7);
						layoutdetail.addView(vtime);
						
						
						LinearLayout.LayoutParams layoutParams8=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
						TextView zxTime = new TextView(getActivity().getApplicationContext()); 
						zxTime.setText("更新时间："+WebTools.show(tjlist.get(j).get("updatetime"))); 
						zxTime.setTextColor(Color.parseColor("#ff000000")); 
						zxTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13); 
						zxTime.setSingleLine(true);
						zxTime.setLayoutParams(layoutParams8);
						layoutdetail.addView(zxTime);
						
						layoutdetail.setBackgroundResource(R.drawable.listbg);
						layoutdetail.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
				    	    	  Intent intent=new Intent(v.getContext(),ViewActivity.class);
				    	        	// Passes the item's whole map to ViewActivity under "map"; a
				    	        	// HashMap is Serializable.
				    	        	intent.putExtra("map",(Serializable)tjlist.get(k));
				    	        	MainPhFragment.this.startActivity(intent);	
							}
							 
						});
						layoutpanel.addView(layoutdetail);	
						mainphlayoutpanel.addView(layoutpanel);	
				    	  
						 // 5 dp divider after every item.
						 LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip5); 
				    	  ImageView line2=new ImageView(getActivity().getApplicationContext());
				    	  line2.setBackgroundColor(Color.parseColor("#F7F7F7"));
				    	  line2.setLayoutParams(layoutParams9);
				    	  mainphlayoutpanel.addView(line2);    	  
					}	
		       } 
		}catch(Exception e){
			// Rethrows every failure unchecked; the caller's catch then posts the empty what==0
			// message.
			throw new RuntimeException(e);
	}
	}

}
