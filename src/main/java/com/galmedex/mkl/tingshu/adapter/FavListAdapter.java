/*
 * Feeds a ListView of favourite items, each a HashMap of display fields, and can turn the last
 * position into a "load more" footer. getView binds each row's text and cover through Universal
 * Image Loader and wires three tap targets: one opens ViewActivity with the row's map, one starts
 * a TranslateUtil animation from the cover's screen position, and one asks the fragment to confirm
 * deletion. Drawing the footer calls the fragment's loadFragmentData, and the next page arrives
 * through addListItems and setIsmore. setListItems must run before the list asks for getCount,
 * since listItems starts as null.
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
import com.galmedex.mkl.tingshu.fragment.FavListFragment;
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

/**
 * 收藏list适配器
 * 
 */
public class FavListAdapter  extends BaseAdapter {
	private LayoutInflater listContainer; // 视图容器
	/**
	 * Given to every cover load and exposed through getAnimateFirstListener, so other loads share
	 * its first-display fade.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;
    private FavListFragment favFragment;
    /**
     * Passed to TranslateUtil on each play tap; it is not used anywhere else in this adapter.
     */
    private Handler myHandler;
    private TranslateUtil translateUtil;
	private DisplayImageOptions options;
    /**
     * Holds the caller's own list: addListItems appends to that same object, so the caller's list
     * grows with it.
     */
    private List<HashMap> listItems;// 数据集合
    /**
     * When true, the last position is drawn as the footer instead of as a row.
     */
    private boolean ismore;

	public FavListAdapter(Context context, FavListFragment favf,Handler h) {
		this.context=context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.favFragment = favf;
		this.myHandler = h;
		translateUtil = new TranslateUtil();
		// Rows cache covers in memory and on disk; RGB_565 uses 2 bytes per pixel instead of 4,
		// and each image fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	/**
	 * Row holder, stored on the row view under the tag_first key.
	 */
	static class ListItemView {
		RelativeLayout listviewrl;
		ImageView listviewpic;
		ImageView listviewplaypic;
		LinearLayout listviewll;
		TextView listviewbttxt;
		TextView listviewzztxt;
		TextView listviewsttxt;
		TextView listviewzxtxt;
		LinearLayout favlistviewdelll;
	}

	/**
	 * Footer holder, stored under tag_second so it cannot be mistaken for a row holder.
	 */
	static class ListBottomView {
		TextView loadmoretv;
		ProgressBar loadmorepb;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listItems.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every position reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	@Override
	public int getItemViewType(int pos) {
		// The last position is the "load more" footer while more pages remain, so at least one
		// item must be in the list for a footer to show; otherwise it is an item like the rest,
		// as getView draws it, and the list recycles it with the items.
		if (ismore && pos == getCount()-1) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Rows and the footer get separate recycling pools, so a convertView passed to getView has
		// the same type as the position it will show.
		return 2;
	}

	// ListView 需要显示的视图
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ListItemView  listItemView = null;
		// The footer still takes a real entry: with 10 maps and ismore true, positions 0–8 are
		// rows and the map at position 9 is covered by the footer.
		final HashMap map = listItems.get(position);
        int type  = 0;
        // Type stays 0 when ismore is false, so the last item is then drawn as a normal row, as
        // getItemViewType reports it.
        if(ismore){
        	type = getItemViewType(position);
        }
		if (convertView == null) {
		    switch (type) {
             case 0:
            	 listItemView = new ListItemView();
            	 convertView = listContainer.inflate(R.layout.fragment_fav_item, null);  //根据布局文件获得视图
            	 //获取控件对象
            	 listItemView.listviewrl = (RelativeLayout) convertView.findViewById(R.id.listviewrl);
                 listItemView.listviewpic = (ImageView) convertView.findViewById(R.id.listviewpic);
                 listItemView.listviewplaypic = (ImageView) convertView.findViewById(R.id.listviewplaypic);
                 listItemView.listviewll= (LinearLayout) convertView.findViewById(R.id.listviewll);
                 listItemView.listviewbttxt = (TextView) convertView.findViewById(R.id.listviewbttxt);
              	 listItemView.listviewzztxt = (TextView) convertView.findViewById(R.id.listviewzztxt);
                 listItemView.listviewsttxt = (TextView) convertView.findViewById(R.id.listviewsttxt);
                 listItemView.listviewzxtxt= (TextView) convertView.findViewById(R.id.listviewzxtxt);
                 listItemView.favlistviewdelll = (LinearLayout) convertView.findViewById(R.id.favlistviewdelll);
                 convertView.setTag(R.id.tag_first,listItemView);//绑定ViewHolder对象
            	 break;
             case 1:
            	 if(ismore){
            		    ListBottomView listBottomView = new ListBottomView();
                  	    convertView = listContainer.inflate(R.layout.fragment_list_bottom, null);  //根据布局文件获得视图
                 	    listBottomView.loadmoretv = (TextView) convertView.findViewById(R.id.loadmoretv);
                 	    listBottomView.loadmorepb = (ProgressBar) convertView.findViewById(R.id.loadmorepb);
                      	convertView.setTag(R.id.tag_second,listBottomView);//绑定ViewHolder对象
                 }
            	   
            	 break;
             default:
            	 break;
			}
		}
		else {
			switch (type) {
			  case 0:
				  // If the recycled view carries no row holder, a fresh row is inflated instead of
				  // reusing it.
				  if(convertView.getTag(R.id.tag_first)!=null)
				     listItemView = (ListItemView) convertView.getTag(R.id.tag_first);//取出ViewHolder对象
				  else{
					  listItemView = new ListItemView();
	            	 convertView = listContainer.inflate(R.layout.fragment_fav_item, null);  //根据布局文件获得视图
	            	 //获取控件对象
	            	 listItemView.listviewrl = (RelativeLayout) convertView.findViewById(R.id.listviewrl);
	                 listItemView.listviewpic = (ImageView) convertView.findViewById(R.id.listviewpic);
	                 listItemView.listviewplaypic = (ImageView) convertView.findViewById(R.id.listviewplaypic);
	                 listItemView.listviewll= (LinearLayout) convertView.findViewById(R.id.listviewll);
	                 listItemView.listviewbttxt = (TextView) convertView.findViewById(R.id.listviewbttxt);
	              	 listItemView.listviewzztxt = (TextView) convertView.findViewById(R.id.listviewzztxt);
	                 listItemView.listviewsttxt = (TextView) convertView.findViewById(R.id.listviewsttxt);
	                 listItemView.listviewzxtxt= (TextView) convertView.findViewById(R.id.listviewzxtxt);
	                 listItemView.favlistviewdelll = (LinearLayout) convertView.findViewById(R.id.favlistviewdelll);
					  convertView.setTag(R.id.tag_first,listItemView);//绑定ViewHolder对象
				  }
				  break;
			  case 1:
				      ListBottomView listBottomView;
            	      if(ismore){
            	    	  listBottomView = (ListBottomView) convertView.getTag(R.id.tag_second);//取出ViewHolder对象
                 }
            	   
               	 break;
				
			default:
				break;
			}
		}
		//设置文字和图片
		switch (type) {
		case 0:
			 final ImageView zxpic =listItemView.listviewpic;
			 listItemView.listviewbttxt.setText(WebTools.show(map.get("name")));
			 listItemView.listviewzztxt.setText(new StringBuilder(String.valueOf(WebTools.show(map.get("zz")))).append("   ").append(WebTools.show(map.get("by"))).toString());
			 listItemView.listviewsttxt.setText(new StringBuilder("收听：").append(WebTools.show(map.get("viewtime"))).append("   ").append(WebTools.show(map.get("zt"))).toString());
			 listItemView.listviewzxtxt.setText(WebTools.show(map.get("updatetime")));
			 // If this ImageView already shows this row's URL, its bitmap is kept so a rebind does
			 // not flicker. A different URL resets it to the placeholder before the tag is
			 // updated.
			 if(listItemView.listviewpic.getTag()!=null && listItemView.listviewpic.getTag().equals(WebTools.showEx(map.get("picurl")))){
					
			 }else{
				 listItemView.listviewpic.setImageResource(R.drawable.friends_sends_pictures_no);
			 }
			 listItemView.listviewpic.setTag(WebTools.showEx(map.get("picurl")));
			 // While the fragment reports scrolling, no load starts and the row keeps its current
			 // image. A load starts only when the drawable's ConstantState still matches the
			 // placeholder's, so an image that is already shown is not fetched again.
			 if(!favFragment.isIsscroll()){
				 if(listItemView.listviewpic.getDrawable().getCurrent().getConstantState()
							.equals(context.getResources().getDrawable(R.drawable.friends_sends_pictures_no).getConstantState())){
					  ImageLoader.getInstance().displayImage(WebTools.showEx(map.get("picurl")), listItemView.listviewpic, options, animateFirstListener);
				}
			 }
			 
			 listItemView.listviewll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(),ViewActivity.class);
					// The whole HashMap goes into the intent; it is Serializable, so it can travel
					// as an extra.
					intent.putExtra("map", map);
					favFragment.getActivity().startActivity(intent);
				}
			 });
			 listItemView.listviewrl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 // Requests the first page of this item's list, using its id as the type
						 // id and "80" as the order column.
						 Page page=new Page();
					     page.setTypeId(WebTools.show(map.get("id")));
					     page.setPageNum(1);
					     page.setOrdercolumn("80");
					     favFragment.setVoiceMap(map);
					     // Screen pixel coordinates of the cover, used as the starting point of
					     // the animation.
					     int[] location = new int[2];
					     zxpic.getLocationOnScreen(location);
					     int x = location[0];
					     int y = location[1];
					     // One TranslateUtil serves every row, and each tap overwrites all of its
					     // settings before playTranslate.
					     translateUtil.setGifpic(MyApplication.getInstance().frameUtil.getGifpic());
					     translateUtil.setContainerpic(MyApplication.getInstance().frameUtil.getContainerpic());
					     translateUtil.setX(x);
					     translateUtil.setY(y);
					     translateUtil.setHeight(AppUtil.getHeight(favFragment.getActivity()));
					     translateUtil.setPage(page);
					     translateUtil.setMyHandler(myHandler);
					     translateUtil.playTranslate();
					}
				 });
			 listItemView.favlistviewdelll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The map is stored on the fragment first, so the dialog's handler knows which
					// favourite to remove.
					favFragment.setDelMap(map);
					favFragment.getConfirmDialog().show();
				}
			 });
			break;
		case 1:
			if(ismore){
				
				 // This runs every time the footer position is drawn, so the fragment is asked for
				 // the next page as soon as the footer comes into view.
				 favFragment.loadFragmentData();
			}
			break;

		default:
			break;
		}
		return convertView;
	}

	/**
	 * Lets callers load images with the same settings and first-display fade as the rows.
	 */
	public DisplayImageOptions getOptions() {
		return options;
	}
	
	public ImageLoadingListener getAnimateFirstListener() {
		return animateFirstListener;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all adapters share it and it holds each distinct URL once
		 * for the life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed or empty load gets no fade and is not recorded, so it can still fade in on
			// a later success.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public List<HashMap> getListItems() {
		return listItems;
	}

	public void setListItems(List<HashMap> listItems) {
		this.listItems = listItems;
	}

	/**
	 * Needs setListItems to have supplied a list that supports addAll.
	 */
	public void addListItems(List<HashMap> listItems) {
		this.listItems.addAll(listItems);
	}

	public boolean isIsmore() {
		return ismore;
	}

	/**
	 * Set this together with the list data: getItemViewType and getView both read it to decide
	 * whether the last position is the footer.
	 */
	public void setIsmore(boolean ismore) {
		this.ismore = ismore;
	}

	
}
