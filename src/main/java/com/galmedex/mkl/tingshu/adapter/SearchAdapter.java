/*
 * Backs the search result list with two kinds of row: result rows filled from the HashMap entries
 * in `list`, and a footer row that stands in for the last position while `ismore` is true.
 * `setListItems` must be called before the list view asks for rows, because `list` stays null
 * until then. For each row, `getView` picks the row type, then reuses or inflates a holder kept
 * under a tag id, and binds text and the cover image. Drawing the footer asks the fragment to load
 * the next page. A tap on a row either opens `ViewActivity` with the row's map or starts a
 * `TranslateUtil` animation from the cover's screen position, using the shared `Handler`.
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
import com.galmedex.mkl.tingshu.fragment.SearchListFragment;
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

public class SearchAdapter extends BaseAdapter {
	private LayoutInflater mInflater;// 使用LayoutInflater去加载布局
	private List<HashMap> list;
	private boolean ismore;
	private Context context;
	private TranslateUtil translateUtil;
	private Handler myHandler;
	private SearchListFragment listFragment;
	// 显示图片使用
	private DisplayImageOptions options;
	/**
	 * Fades an image in only the first time its URI is shown, so an image scrolled back into view
	 * appears without the animation again.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record is shared by every adapter instance for the life of the process;
		 * this class only ever adds to it, and the synchronized wrapper lets loader callbacks on
		 * other threads add safely.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load gives a null bitmap and is not recorded, so a later successful load of
			// the same URI still fades in.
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
	/**
	 * The image options cache in memory and on disk, and decode as RGB_565, which takes 2 bytes
	 * per pixel against 4 for ARGB_8888. Each image fades in over 300 ms.
	 */
	public SearchAdapter(Context c,SearchListFragment fragment,Handler handler) {
		context = c;
		mInflater = LayoutInflater.from(c);
		listFragment = fragment;
		myHandler = handler;
		translateUtil=new TranslateUtil();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	/**
	 * Requires `setListItems` first, since `list` is null until then.
	 */
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Every row reports id 0, so row ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public List<HashMap> getListItems() {
		return list;
	}

	/**
	 * Keeps the caller's list by reference, so `addListItems` later appends into that same list.
	 */
	public void setListItems(List<HashMap> listItems) {
		this.list = listItems;
	}

	/**
	 * Appends the next page to the current list, which must already have been set.
	 */
	public void addListItems(List<HashMap> listItems) {
		this.list.addAll(listItems);
	}

	@Override
	public int getItemViewType(int position) {
		// While more pages remain the last position is type 1 (footer), every other one type 0.
		// A list of 5 rows gives types 0,0,0,0,1; with no more pages all are 0, as getView draws.
		return ismore && position == getCount() - 1 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types, result row and footer, matching the values returned by
		// `getItemViewType`.
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		ListBottomView listBottomView = null;
		// While `ismore` is false, `type` stays 0, so every position, the last included, is drawn
		// as a result row.
		int type = 0;
		if (ismore) {
			type = getItemViewType(position);
		}
		// The footer takes a real list position. While `ismore` is true, the last entry's data is
		// fetched here but never shown.
		final HashMap map = list.get(position);
		if (convertView == null) {
			switch (type) {
			case 0:
				listItemView = new ListItemView();
				convertView = mInflater.inflate(R.layout.fragment_list_item,
						null);
				listItemView.listviewrl = (RelativeLayout) convertView
						.findViewById(R.id.listviewrl);
				listItemView.listviewpic = (ImageView) convertView
						.findViewById(R.id.listviewpic);
				listItemView.listviewplaypic = (ImageView) convertView.findViewById(R.id.listviewplaypic);
				listItemView.listviewll = (LinearLayout) convertView
						.findViewById(R.id.listviewll);
				listItemView.listviewbttxt = (TextView) convertView
						.findViewById(R.id.listviewbttxt);
				listItemView.listviewzztxt = (TextView) convertView
						.findViewById(R.id.listviewzztxt);
				listItemView.listviewsttxt = (TextView) convertView
						.findViewById(R.id.listviewsttxt);
				listItemView.listviewzxtxt = (TextView) convertView
						.findViewById(R.id.listviewzxtxt);
				// Result holders go under `tag_first` and footer holders under `tag_second`, so a
				// recycled view's kind can be told by which tag it carries.
				convertView.setTag(R.id.tag_first, listItemView);
				break;
			case 1:
				if (ismore) {
					listBottomView = new ListBottomView();
					convertView = mInflater.inflate(
							R.layout.fragment_list_bottom, null);
					listBottomView.loadmoretv = (TextView) convertView
							.findViewById(R.id.loadmoretv);
					listBottomView.loadmorepb = (ProgressBar) convertView
							.findViewById(R.id.loadmorepb);
					convertView.setTag(R.id.tag_second, listBottomView);
				}
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case 0:
				// A recycled footer view has no `tag_first`, so a fresh result layout is inflated
				// instead of reusing it.
				if (convertView.getTag(R.id.tag_first) == null) {
					listItemView = new ListItemView();
					convertView = mInflater.inflate(
							R.layout.fragment_list_item, null);
					listItemView.listviewrl = (RelativeLayout) convertView
							.findViewById(R.id.listviewrl);
					listItemView.listviewpic = (ImageView) convertView
							.findViewById(R.id.listviewpic);
					listItemView.listviewplaypic = (ImageView) convertView.findViewById(R.id.listviewplaypic);
					listItemView.listviewll = (LinearLayout) convertView
							.findViewById(R.id.listviewll);
					listItemView.listviewbttxt = (TextView) convertView
							.findViewById(R.id.listviewbttxt);
					listItemView.listviewzztxt = (TextView) convertView
							.findViewById(R.id.listviewzztxt);
					listItemView.listviewsttxt = (TextView) convertView
							.findViewById(R.id.listviewsttxt);
					listItemView.listviewzxtxt = (TextView) convertView
							.findViewById(R.id.listviewzxtxt);
					convertView.setTag(R.id.tag_first, listItemView);
				} else {
					listItemView = (ListItemView) convertView
							.getTag(R.id.tag_first);
				}
				break;
			case 1:
				// The footer holder is read back here but nothing later in this method uses it.
				if (ismore) {
					listBottomView = (ListBottomView) convertView
							.getTag(R.id.tag_second);
				}
				break;
			default:
				break;
			}
		}

		switch (type) {
		case 0:
			listItemView.listviewbttxt.setText(WebTools.show(map.get("name")));
			listItemView.listviewzztxt.setText(WebTools.show(map.get("zz"))
					+ "   " + WebTools.show(map.get("by")));
			listItemView
					.listviewsttxt
					.setText("收听："
							+ WebTools.show(map.get("viewtime")) + "   " + WebTools.show(map.get("zt")));
			listItemView.listviewzxtxt.setText(WebTools.show(map.get("updatetime")));
			// The placeholder is reset before loading, so a recycled row never briefly shows the
			// previous row's cover.
			listItemView.listviewpic.setImageResource(R.drawable.friends_sends_pictures_no);
			listItemView.listviewpic.setTag(WebTools.showEx(map.get("picurl")));
			// The cover is requested only while the fragment reports no scrolling and the view
			// still shows the placeholder. A row bound during a scroll keeps the placeholder, with
			// its URL left in the view's tag.
			if(!listFragment.isIsscroll()
			&&listItemView.listviewpic.getDrawable().getCurrent()
			.getConstantState().equals(context.getResources()
			.getDrawable(R.drawable.friends_sends_pictures_no).getConstantState())){
				ImageLoader.getInstance().displayImage(WebTools.showEx(map.get("picurl")), listItemView.listviewpic, options, animateFirstListener);				
			}
			// The listeners are replaced on every bind, so a recycled view acts on the map of the
			// row it now shows rather than the one it was built for.
			listItemView.listviewll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(),
							ViewActivity.class);
					intent.putExtra("map", map);
					listFragment.getActivity().startActivity(intent);
				}
			});
			// Held in a final local so the listener reads the cover's position at tap time, not at
			// bind time.
			final ImageView zxpic = listItemView.listviewpic;
			listItemView.listviewrl.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// 页面对象
					Page page = new Page();
					// Builds the first page of the tapped item, using the item's id as the type
					// id.
					page.setTypeId(WebTools.show(map.get("id")));
					page.setPageNum(1);
					page.setOrdercolumn("80");
					//传值
					listFragment.setVoiceMap(map);
					// `getLocationOnScreen` fills `[x, y]` with the cover's top-left corner in
					// screen pixels. For example, a cover drawn at x=24, y=300 gives the animation
					// its start point of (24, 300).
					int[] location = new int[2] ;
					zxpic.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];
					//开启动画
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
			if (ismore) {
				// The next page is requested each time the footer is drawn, so redrawing the
				// footer calls `loadFragmentData` again.
				listFragment.loadFragmentData();
			}
			break;
		default:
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

	public boolean isIsmore() {
		return ismore;
	}

	/**
	 * Turning this on makes the last list position render as the footer instead of a result.
	 */
	public void setIsmore(boolean ismore) {
		this.ismore = ismore;
	}

	static class ListItemView {
		RelativeLayout listviewrl;
		ImageView listviewpic;
		ImageView listviewplaypic;
		LinearLayout listviewll;
		TextView listviewbttxt;
		TextView listviewzztxt;
		TextView listviewsttxt;
		TextView listviewzxtxt;
	}

	static class ListBottomView {
		TextView loadmoretv;
		ProgressBar loadmorepb;
	}
}
