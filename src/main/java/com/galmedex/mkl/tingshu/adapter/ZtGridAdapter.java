/*
 * Fills a grid of topic tiles, each built from one HashMap item: the name as text, and an image
 * fetched from `HttpUtil.server()` joined to the item's `picurl`. Tapping a tile hands the item's
 * name and keyword, together with the app-wide `frameUtil` objects, to
 * `OpenVoiceUtil.openByZtList`. `setListItems` must be called before the grid asks for views, and
 * each tile reuses one holder stored as its plain tag.
 */
package com.galmedex.mkl.tingshu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.http.HttpUtil;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.util.OpenVoiceUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

public class ZtGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private List<HashMap> listItems;
	// 屏幕宽度
	private int screenWidth;
	// 显示图片使用
	private DisplayImageOptions options;
	
		public ZtGridAdapter(Context c,int sWidth) {
			context = c;
			listContainer = LayoutInflater.from(c);
			screenWidth = sWidth;
			// `resetViewBeforeLoading` clears a recycled cell before its new image loads. Images
			// are cached on disk only, not in memory, and are scaled to exactly the view's size.
			options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300)).build();
		}

		/**
		 * Requires `setListItems` first, since `listItems` is null until then.
		 */
		public int getCount() {
			return listItems.size();
		}

		public Object getItem(int position) {
			return listItems.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;

			final HashMap map = listItems.get(position);

			if (convertView == null) {

				// 获取布局文件的视图
				listItemView = new ListItemView();
				convertView = listContainer.inflate(R.layout.fragment_main_zt_item, null);
				listItemView.flgridviewll = (LinearLayout) convertView.findViewById(R.id.flgridviewll);
				listItemView.flgridviewimage = (ImageView) convertView.findViewById(R.id.flgridviewimage);
				listItemView.flgridviewtext = (TextView) convertView.findViewById(R.id.flgridviewtext);
				convertView.setTag(listItemView);
			} else {
				// Every recycled view is expected to carry a `ListItemView` tag, which holds
				// because this method is the only one shown that inflates cells.
				listItemView = (ListItemView) convertView.getTag();
			}
			// 设置文字和图片
			listItemView.flgridviewtext.setText(WebTools.showEx(map.get("name")));
			// The placeholder shows until the load finishes. The URL is plain concatenation with
			// no separator added: a base `B` and a `picurl` of `a.jpg` give `Ba.jpg`.
			listItemView.flgridviewimage.setImageResource(R.drawable.friends_sends_pictures_no);
			listItemView.flgridviewimage.setTag(HttpUtil.server()+WebTools.showEx(map.get("picurl")));
			ImageLoader.getInstance().displayImage(HttpUtil.server()+WebTools.showEx(map.get("picurl")), listItemView.flgridviewimage, options);
			// Replaced on each bind, so a recycled cell opens the topic it currently shows.
			listItemView.flgridviewll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {  
					OpenVoiceUtil.openByZtList(MyApplication.getInstance().frameUtil.getL4(),MyApplication.getInstance().frameUtil.getManager(),WebTools.show(map.get("name")),WebTools.show(map.get("keyword")));  
				}
			});
			return convertView;
		}

		public List<HashMap> getListItems() {
			return listItems;
		}

		/**
		 * Stores the caller's list by reference rather than copying it.
		 */
		public void setListItems(List<HashMap> listItems) {
			this.listItems = listItems;
		}

		static class ListItemView { // 自定义控件集合
			LinearLayout flgridviewll;
			ImageView flgridviewimage;
			TextView flgridviewtext;
		}

}
