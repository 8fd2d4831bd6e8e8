/*
 * Feeds a grid of channels, each a HashMap with a name, a relative picture path and an id. getView
 * reuses a holder stored as the cell's tag, shows the name and loads the picture from the server
 * address joined with that path. Tapping a cell opens that channel's list through OpenVoiceUtil,
 * using the container and manager held by the application's frameUtil. setListItems must run
 * before the grid asks for getCount.
 */
package com.galmedex.mkl.tingshu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * 频道gridadapter
 */
public class FlGridAdapter extends BaseAdapter {

	private LayoutInflater listContainer; // 视图容器
	private Context context;
	private DisplayImageOptions options;
    private List<HashMap> listItems;// 数据集合
    private int screenWidth;  //屏幕宽度
   

	public FlGridAdapter(Context context, int screenWidth) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.screenWidth = screenWidth;
		// Each load clears the view first and caches on disk only, not in memory. Images are
		// scaled to the view's exact size and fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	}

	/**
	 * Cell holder, stored as the cell view's single tag.
	 */
	static class ListItemView {
		RelativeLayout flgridviewll;
		ImageView flgridviewimage;
		TextView flgridviewtext;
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
		// Every position reports id 0, so ids cannot tell cells apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemView  listItemView = null;
		final HashMap map = listItems.get(position);
		if (convertView == null) {
			
			listItemView = new ListItemView();
			
			//根据自定义的item布局加载布局
			convertView = listContainer.inflate(R.layout.fragment_main_fl_item, null);
			
			//获取控件对象
			listItemView.flgridviewll= (RelativeLayout) convertView.findViewById(R.id.flgridviewll);
			listItemView.flgridviewimage = (ImageView) convertView.findViewById(R.id.flgridviewimage);
			listItemView.flgridviewtext = (TextView) convertView.findViewById(R.id.flgridviewtext);
			
			convertView.setTag(listItemView);//绑定ViewHolder对象
		}
		else {
			// There is only one view type, so every recycled cell carries this holder.
			listItemView = (ListItemView)convertView.getTag();//取出ViewHolder对象
		}
		
		//设置文字和图片
		listItemView.flgridviewtext.setText(WebTools.showEx(map.get("name")));
		
		// Shows the placeholder first so a recycled cell does not briefly show the previous
		// channel's icon.
		listItemView.flgridviewimage.setImageResource(R.drawable.friends_sends_pictures_no);
		// The URL is HttpUtil.server() followed by the relative picurl. For example, a picurl of
		// "a.png" is loaded from the server address with "a.png" appended.
		listItemView.flgridviewimage.setTag(HttpUtil.server()+WebTools.showEx(map.get("picurl")));
		ImageLoader.getInstance().displayImage(HttpUtil.server()+WebTools.showEx(map.get("picurl")), listItemView.flgridviewimage,options);
		listItemView.flgridviewll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the channel's list using its id and its name.
				OpenVoiceUtil.openList(MyApplication.getInstance().frameUtil.getL2(),
						MyApplication.getInstance().frameUtil.getManager(),
						WebTools.show(map.get("id")), WebTools.show(map.get("name")));
			}
		});
		return convertView;
	}
	public List<HashMap> getListItems() {
		return listItems;
	}

	public void setListItems(List<HashMap> listItems) {
		this.listItems = listItems;
	}

}
