/*
 * Fills a category list from HashMap rows and can end the list with a load-more footer. While
 * ismore is true, the last position is view type 1: it is drawn as a footer, its own map is never
 * shown as an item, and binding it calls listFragment.loadFragmentData. The next page is therefore
 * requested when the footer is drawn, and new rows are appended through addListItems. Tapping
 * listviewll opens ViewActivity with the row's map. Tapping listviewrl sets the fragment's voice
 * map and drives a shared TranslateUtil with a page-1 Page and the cover's screen position.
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
import com.galmedex.mkl.tingshu.fragment.ListFragment;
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
 * 类别列表适配器
 */
public class ListAdapter extends BaseAdapter {

	private LayoutInflater mInflater; // 视图容器

	/**
	 * Starts null, so setListItems must run first; while ismore is true, its last element occupies
	 * the footer position.
	 */
	private List<HashMap> list; // 类别数据

	private TranslateUtil translateUtil;

	private DisplayImageOptions options;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private Context context;

	private ListFragment listFragment;

	/**
	 * False until setIsmore(true) is called, so by default no footer is drawn.
	 */
	private boolean ismore;

	private Handler myHandler;
	
	public ListAdapter(Context context, ListFragment lf, Handler h) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		listFragment = lf;
		myHandler = h;
		// One instance serves all rows; each tap overwrites its settings before calling
		// playTranslate.
		translateUtil = new TranslateUtil();
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new FadeInBitmapDisplayer(300)) // 是否图片加载好后渐入的动画时间
				.build(); // 构建完成
	}

	@Override
	public int getCount() {
		// The count includes the footer position when ismore is true.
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
	 * Appends to the list given to setListItems, so that list must support addAll; a list from
	 * Arrays.asList would throw UnsupportedOperationException. With ismore true, the old last
	 * element becomes an ordinary item: a list of 10 whose position 9 is the footer gains 10 rows,
	 * position 9 then shows its map, and position 19 becomes the footer.
	 */
	public void addListItems(List<HashMap> listItems) {
		this.list.addAll(listItems);
	}

	@Override
	public int getItemViewType(int position) {
		// The last position is type 1, the load-more footer, while ismore is true. All other
		// positions are type 0; with ismore false the last row is drawn as a normal item, so the
		// list never hands an item view to the footer.
		return (ismore && position == getCount() - 1) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Two types make ListView keep separate recycle pools for item rows and the footer.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		ListBottomView listBottomView = null;
		// With ismore false, the type stays 0 without calling getItemViewType, which would also
		// return 0.
		int type = 0;
		if (ismore) {
			type = getItemViewType(position);
		}
		// Fetched even for the footer, so the list needs an element at every position, including
		// the footer's.
		final HashMap map = list.get(position);
		if (convertView == null) {
			switch (type) {
			case 0:
				listItemView = new ListItemView();
				convertView = mInflater
						.inflate(R.layout.fragment_list_item, null);
				listItemView.listviewrl = (RelativeLayout) convertView
						.findViewById(R.id.listviewrl);
				listItemView.listviewpic = (ImageView) convertView
						.findViewById(R.id.listviewpic);
				listItemView.listviewplaypic = (ImageView) convertView
						.findViewById(R.id.listviewplaypic);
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
				// Keyed tags keep the item and footer holders under separate resource ids, so
				// reading one key never returns the other's holder.
				convertView.setTag(R.id.tag_first, listItemView);
				break;
			case 1:
				// 下面底部按钮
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
			}
		} else {
			switch (type) {
			case 0:
				// A recycled view without an item holder is discarded, and a fresh row is inflated
				// in its place.
				if (convertView.getTag(R.id.tag_first) == null) {
					listItemView = new ListItemView();
					convertView = mInflater.inflate(
							R.layout.fragment_list_item, null);
					listItemView.listviewrl = (RelativeLayout) convertView
							.findViewById(R.id.listviewrl);
					listItemView.listviewpic = (ImageView) convertView
							.findViewById(R.id.listviewpic);
					listItemView.listviewplaypic = (ImageView) convertView
							.findViewById(R.id.listviewplaypic);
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
				// A recycled view passed for the footer was built as a footer, as the view types
				// keep the two apart; the footer branch below never uses its holder.
				if (ismore) {
					listBottomView = (ListBottomView) convertView
							.getTag(R.id.tag_second);
				}
				break;
			}
		}

		switch (type) {
		case 0:
			// Text comes from the map keys name, zz, by, viewtime, zt and updatetime, each passed
			// through WebTools.show.
			listItemView.listviewbttxt.setText(WebTools.show(map.get("name")));
			listItemView.listviewzztxt.setText(WebTools.show(map.get("zz"))
					+ "   " + WebTools.show(map.get("by")));
			listItemView.listviewsttxt.setText("收听："
					+ WebTools.show(map.get("viewtime")) + "   "
					+ WebTools.show(map.get("zt")));
			listItemView.listviewzxtxt.setText(WebTools.show(map
					.get("updatetime")));

			// Same recycling check as in the history list: a row tagged with another cover URL
			// goes back to the placeholder, then is tagged with this row's URL.
			if (listItemView.listviewpic.getTag() == null
					|| !listItemView.listviewpic.getTag().equals(
							WebTools.showEx(map.get("picurl")))) {
				listItemView.listviewpic
						.setImageResource(R.drawable.friends_sends_pictures_no);
			}
			listItemView.listviewpic.setTag(WebTools.showEx(map.get("picurl")));

			// 滚动的时候不加载图片
			if (!listFragment.isIsscroll()) {
				// 加载图片
				if (listItemView.listviewpic.getDrawable().getCurrent()
						.getConstantState()
						.equals(context.getResources()
								.getDrawable(R.drawable.friends_sends_pictures_no)
								.getConstantState())) {
					// Loads only when the fragment is not scrolling and the placeholder is still
					// current; rows bound during a scroll keep the placeholder until they are
					// rebound.
					ImageLoader.getInstance().displayImage(
							WebTools.showEx(map.get("picurl")),
							listItemView.listviewpic, options,
							animateFirstListener);
				}
			}

			listItemView.listviewll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The whole map travels as a Serializable extra, so every value in it must be
					// serializable as well.
					Intent intent = new Intent(v.getContext(),
							ViewActivity.class);
					intent.putExtra("map", map);
					listFragment.getActivity().startActivity(intent);
				}
			});

			final ImageView zxpic = listItemView.listviewpic;
			
			listItemView.listviewrl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Page page = new Page();
					// Always starts at page 1 with order column "80"; unlike the history list,
					// there is no local branch.
					page.setTypeId(WebTools.show(map.get("id")));
					page.setPageNum(1);
					page.setOrdercolumn("80");
					listFragment.setVoiceMap(map);

					int[] location = new int[2];
					zxpic.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];

					translateUtil.setGifpic(MyApplication.getInstance().frameUtil
							.getGifpic());
					translateUtil
							.setContainerpic(MyApplication.getInstance().frameUtil
									.getContainerpic());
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
				// Runs on every bind of the footer, not only the first, so each redraw of the
				// footer while ismore stays true requests data again.
				listFragment.loadFragmentData();
			}
			break;
		}

		// For the footer, this is the inflated or recycled footer view; its holder is not filled
		// with any data here.
		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		public ImageView listviewpic;
		public ImageView listviewplaypic;
		public RelativeLayout listviewrl;
		public LinearLayout listviewll;
		public TextView listviewbttxt;
		public TextView listviewzztxt;
		public TextView listviewsttxt;
		public TextView listviewzxtxt;
	}

	/**
	 * Holder for the footer's text and progress bar, stored under tag_second.
	 */
	static class ListBottomView { // 自定义控件集合
		public TextView loadmoretv;
		public ProgressBar loadmorepb;
	}

	public DisplayImageOptions getOptions() {
		return options;
	}

	public ImageLoadingListener getAnimateFirstListener() {
		return animateFirstListener;
	}

	/**
	 * Same 500 ms first-time fade as in the history list; this nested class keeps its own static
	 * URI list, which is separate from the history list's.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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

	public boolean isIsmore() {
		return ismore;
	}

	/**
	 * Does not notify the list; notifyDataSetChanged is needed after a change so that the last row
	 * is redrawn as a footer or as an item.
	 */
	public void setIsmore(boolean ismore) {
		this.ismore = ismore;
	}

}
