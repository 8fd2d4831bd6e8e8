/*
 * Adapter that renders a list of map records as rows with text, a thumbnail and two click areas,
 * and, when ismore is set, treats the last position as a footer row. Binding the footer asks
 * ByListFragment to load more data. Thumbnails go through Universal Image Loader only while the
 * fragment reports it is not scrolling. Tapping the text area opens ViewActivity with the row's
 * map. Tapping the image area builds a Page, hands the thumbnail's screen position to a shared
 * TranslateUtil and plays its animation through the supplied Handler. setListItems must be called
 * before the list view asks for counts or views.
 */
package com.galmedex.mkl.tingshu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.ViewActivity;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.fragment.ByListFragment;
import com.galmedex.mkl.tingshu.util.AppUtil;
import com.galmedex.mkl.tingshu.util.TranslateUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.galmedex.mkl.tingshu.vo.Page;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ByZtListAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater mInflater;
	private List<HashMap> list;
	private boolean ismore;
	private ByListFragment listFragment;
	private DisplayImageOptions options;
	/**
	 * Fades an image in only the first time its URI finishes loading; the set of seen URIs is
	 * static, so it is shared by every adapter instance.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Handler myHandler;
	private TranslateUtil translateUtil;
	
	public ByZtListAdapter(Context context,ByListFragment listFragment,Handler myHandler) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.listFragment = listFragment;
		this.myHandler = myHandler;
		translateUtil = new TranslateUtil();
		
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving thumbnail memory;
		// images are cached in memory and on disk and fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
	}
	
	@Override
	public int getCount() {
		// Throws if setListItems has not yet supplied a list.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public List<HashMap> getListItems() {
		return list;
	}

	public void setListItems(List<HashMap> listItems) {
		this.list = listItems;
	}
	/**
	 * Appends to the same list object passed to setListItems, so the caller's list grows too.
	 */
	public void addListItems(List<HashMap> listItems){
		this.list.addAll(listItems);
	}
	/**
	 * Only the last position is type 1, e.g. with 10 items position 9 is the footer; getView
	 * consults this only when ismore is true.
	 */
	public int getItemViewType(int position){  
		int p = 0;  
		if (position == getCount()-1) {  
			p = 1;  
		}  
        return p;  
	}  
	    
	/**
	 * Two types make ListView keep separate recycle pools for rows and the footer.
	 */
	public int getViewTypeCount(){
		return 2;  
	}  
	    
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		ListBottomView listBottomView = null;
		int type = 0;
		// With ismore false every position, including the last, is bound as a normal row.
		if(ismore){
			type = getItemViewType(position);  
		}
		final HashMap map = list.get(position);
		if (convertView == null) {
			switch(type){  
			case 0:  
				listItemView = new ListItemView();
				convertView = mInflater.inflate(R.layout.fragment_list_item, null);
				
				listItemView.listviewrl = (RelativeLayout)convertView.findViewById(R.id.listviewrl);
				listItemView.listviewpic = (ImageView)convertView.findViewById(R.id.listviewpic);
				listItemView.listviewplaypic = (ImageView)convertView.findViewById(R.id.listviewplaypic);
				listItemView.listviewll = (LinearLayout)convertView.findViewById(R.id.listviewll);
				listItemView.listviewbttxt = (TextView)convertView.findViewById(R.id.listviewbttxt);
				listItemView.listviewzztxt = (TextView)convertView.findViewById(R.id.listviewzztxt);
				listItemView.listviewsttxt = (TextView)convertView.findViewById(R.id.listviewsttxt);
				listItemView.listviewzxtxt = (TextView)convertView.findViewById(R.id.listviewzxtxt);
				
				// Holders are stored under two distinct tag keys so a row view and a footer view
				// can be told apart when recycled.
				convertView.setTag(R.id.tag_first, listItemView);
				break;  
			case 1:  
				if(ismore){
					listBottomView = new ListBottomView();  
					convertView = mInflater.inflate(R.layout.fragment_list_bottom, null);
					
					listBottomView.loadmoretv = (TextView)convertView.findViewById(R.id.loadmoretv);
					listBottomView.loadmorepb = (ProgressBar)convertView.findViewById(R.id.loadmorepb);
					convertView.setTag(R.id.tag_second, listBottomView);  
				}
				break;  
			} 
		} else {
			switch(type){  
			case 0:  
				// A recycled view without a row holder (for example a former footer) is discarded
				// and a fresh row is inflated.
				if(convertView.getTag(R.id.tag_first) == null){
					listItemView = new ListItemView();  
					convertView = mInflater.inflate(R.layout.fragment_list_item, null);
					
					listItemView.listviewrl = (RelativeLayout)convertView.findViewById(R.id.listviewrl);
					listItemView.listviewpic = (ImageView)convertView.findViewById(R.id.listviewpic);
					listItemView.listviewplaypic = (ImageView)convertView.findViewById(R.id.listviewplaypic);
					listItemView.listviewll = (LinearLayout)convertView.findViewById(R.id.listviewll);
					listItemView.listviewbttxt = (TextView)convertView.findViewById(R.id.listviewbttxt);
					listItemView.listviewzztxt = (TextView)convertView.findViewById(R.id.listviewzztxt);
					listItemView.listviewsttxt = (TextView)convertView.findViewById(R.id.listviewsttxt);
					listItemView.listviewzxtxt = (TextView)convertView.findViewById(R.id.listviewzxtxt);
					
					convertView.setTag(R.id.tag_first, listItemView);
				}else{
					listItemView = (ListItemView)convertView.getTag(R.id.tag_first);  
				}  
				break;  
			case 1:  
				if(ismore){
					listBottomView = (ListBottomView)convertView.getTag(R.id.tag_second);  
				}
				break;  
			} 
		}
		switch(type){  
		case 0:  
			listItemView.listviewbttxt.setText(WebTools.show(map.get("name")));
			listItemView.listviewzztxt.setText(WebTools.show(map.get("zz"))+"   "+WebTools.show(map.get("by")));
			listItemView.listviewsttxt.setText("收听："+WebTools.show(map.get("viewtime"))+"   "+WebTools.show(map.get("zt")));
			listItemView.listviewzxtxt.setText(WebTools.show(map.get("updatetime")));
			
			// Reset to the placeholder first so a recycled row never shows the previous item's
			// picture; the URL is kept as the view's tag.
			listItemView.listviewpic.setImageResource(R.drawable.friends_sends_pictures_no);
			listItemView.listviewpic.setTag(WebTools.showEx(map.get("picurl")));
			// Loading is skipped while the fragment reports scrolling, leaving the placeholder in
			// place; the check compares the current drawable with the placeholder's constant
			// state.
			if(!listFragment.isIsscroll() && listItemView.listviewpic.getDrawable().getCurrent().getConstantState().equals(context.getResources().getDrawable(R.drawable.friends_sends_pictures_no).getConstantState())){
				ImageLoader.getInstance().displayImage(WebTools.showEx(map.get("picurl")), listItemView.listviewpic, options, animateFirstListener);
			}
			
			// Listeners are set again on every bind so they capture this position's map rather
			// than the one a recycled view last showed.
			listItemView.listviewll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(),ViewActivity.class);
					intent.putExtra("map",map);
					listFragment.getActivity().startActivity(intent);
				}
			});
			// Final copy so the click listener can read the thumbnail's on-screen position at tap
			// time.
			final ImageView zxpic = listItemView.listviewpic;
			listItemView.listviewrl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Page for the first page of this item, keyed by the map's id.
					Page page = new Page();
					page.setTypeId(WebTools.show(map.get("id")));
					page.setPageNum(1);
					page.setOrdercolumn("80");
					listFragment.setVoiceMap(map);
					// One TranslateUtil is reused by every row, so each setter must run before
					// playTranslate to overwrite the values left by the previous tap.
					int[] location = new int[2];
					zxpic.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];
					translateUtil.setGifpic(MyApplication.getInstance().frameUtil.getGifpic());
					translateUtil.setContainerpic(MyApplication.getInstance().frameUtil.getContainerpic());
					translateUtil.setX(x);
					translateUtil.setY(y);
					translateUtil.setHeight(AppUtil.getHeight(listFragment.getActivity()));
					translateUtil.setPage(page);
					translateUtil.setMyHandler(myHandler);
					translateUtil.playTranslate();
				}
			});
			break;  
		case 1:  
			if(ismore){
				// Every bind of the footer requests more data, so scrolling the last row into view
				// triggers the next load.
				listFragment.loadFragmentData();
			}
			break;  
		} 
		return convertView;
	}

	public DisplayImageOptions getOptions() {
		return options;
	}

	public ImageLoadingListener getAnimateFirstListener() {
		return animateFirstListener;
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A linear scan of the synchronized list; each URI is added once, after its first
				// fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Row view holder, cached under tag_first to avoid repeated findViewById calls.
	 */
	static class ListItemView{
		RelativeLayout listviewrl;
		ImageView listviewpic;
		ImageView listviewplaypic;
		LinearLayout listviewll;
		TextView listviewbttxt;
		TextView listviewzztxt;
		TextView listviewsttxt;
		TextView listviewzxtxt;
	} 
	/**
	 * Footer view holder, cached under tag_second.
	 */
	static class ListBottomView{
		TextView loadmoretv;
		ProgressBar loadmorepb;
	} 
	public boolean isIsmore() {
		return ismore;
	}

	/**
	 * Decides whether the last row is the load-more footer; it changes the types reported by
	 * getView.
	 */
	public void setIsmore(boolean ismore) {
		this.ismore = ismore;
	}
}
