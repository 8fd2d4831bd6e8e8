/*
 * Binds listening-history records into list rows that show the name, zz and by, the last heard
 * title and time, and whether playback is local (state "0") or online. Covers load through
 * Universal Image Loader only while the owning fragment reports no scrolling and the placeholder
 * is still showing. The two tap areas, listviewll and listviewrl, store the record and a map copy
 * of it on the fragment, then configure one shared TranslateUtil and call playTranslate. The
 * delete area stores the record and shows the fragment's confirm dialog. setListItems has to run
 * before the list is shown, since listItems starts null.
 */
package com.galmedex.mkl.tingshu.adapter;

import android.content.Context;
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
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.fragment.HisListFragment;
import com.galmedex.mkl.tingshu.util.AppUtil;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.TranslateUtil;
import com.galmedex.mkl.tingshu.vo.Page;
import com.galmedex.mkl.tingshu.vo.UserHistory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class HisListAdapter extends BaseAdapter {
	private LayoutInflater listContainer;

	private List<UserHistory> listItems;

	private TranslateUtil translateUtil;

	private DbUtil dbutil;

	private DisplayImageOptions options;

	/**
	 * Used for every cover load in this adapter; its list of displayed URIs is static, so all
	 * instances of this adapter share it.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private Context context;

	private HisListFragment hisFragment;

	private boolean ismore;

	/**
	 * Handed to translateUtil on every tap; the adapter itself never posts to it.
	 */
	private Handler myHandler;

	public HisListAdapter(Context context, HisListFragment hisf, Handler h,
			DbUtil dbu) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		hisFragment = hisf;
		myHandler = h;
		// One TranslateUtil serves all rows: each click overwrites its position, page and handler
		// before playTranslate, so only the values from the latest tap are in effect.
		translateUtil = new TranslateUtil();
		// dbutil reaches translateUtil only for local entries. The options built next cache covers
		// in memory and on disk; RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and
		// has no alpha channel.
		dbutil = dbu;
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
		// There is no null guard here, so setListItems must have run before the list view asks for
		// the count.
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Final so that the click listeners created below capture this position's record, not
		// whatever the view is rebound to later.
		final UserHistory uh = listItems.get(position);

		// A new row inflates the layout once and keeps its children in a holder set as the tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			listItemView = new ListItemView();

			convertView = listContainer.inflate(R.layout.fragment_his_item,
					null);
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
			listItemView.favlistviewdelll = (LinearLayout) convertView
					.findViewById(R.id.favlistviewdelll);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.listviewbttxt.setText(uh.getName());
		listItemView.listviewzztxt.setText(uh.getZz() + "   " + uh.getBy());
		listItemView.listviewsttxt.setText("上次听到：" + uh.getTitle() + "   "
				+ uh.getLasttime());

		String state = "在线";

		// Only the exact string "0" shows as local; any other value shows as online.
		if (uh.getState().equals("0")) {
			state = "本地";
		}

		listItemView.listviewzxtxt.setText("收听方式：" + state);

		// The placeholder is reset only when the view last held a different URL, which happens
		// when a row is recycled. A view tagged with URL A that is bound to a record with URL B
		// gets the placeholder, and then its tag becomes B. Rebinding the same record keeps the
		// cover it already loaded.
		if (listItemView.listviewpic.getTag() == null
				|| !listItemView.listviewpic.getTag().equals(uh.getPicurl())) {
			listItemView.listviewpic
					.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		listItemView.listviewpic.setTag(uh.getPicurl());

		// 滚动的时候不加载图片
		if (!hisFragment.isIsscroll()) {
			// 加载图片
			if (listItemView.listviewpic.getDrawable().getCurrent()
					.getConstantState()
					.equals(context.getResources()
							.getDrawable(R.drawable.friends_sends_pictures_no)
							.getConstantState())) {
				// Reached only when the fragment is not scrolling and the placeholder is still the
				// current drawable, compared by ConstantState. A row bound during a scroll keeps
				// the placeholder until it is bound again.
				ImageLoader.getInstance().displayImage(uh.getPicurl(),
						listItemView.listviewpic, options, animateFirstListener);
			}
		}

		// Kept so the listeners read the cover's on-screen position at tap time, after any
		// scrolling.
		final ImageView zxpic = listItemView.listviewpic;

		// Listeners are replaced on each bind so that a recycled row acts on its current record.
		listItemView.listviewll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Page page = new Page();
				page.setTypeId(uh.getTypeid());
				page.setTitle(uh.getTitleid());
				// This area uses order column "82", which becomes "83" below for local entries;
				// listviewrl uses "80" and "81".
				page.setOrdercolumn("82");

				// Copies the record's fields into a raw map under these keys and gives it to the
				// fragment along with the record itself.
				HashMap map = new HashMap();
				map.put("id", uh.getTypeid());
				map.put("name", uh.getName());
				map.put("zz", uh.getZz());
				map.put("by", uh.getBy());
				map.put("js", uh.getJs());
				map.put("upadtetime", uh.getUpadtetime());
				map.put("viewtime", uh.getViewtime());
				map.put("zt", uh.getZt());
				map.put("picurl", uh.getPicurl());
				map.put("state", uh.getState());
				hisFragment.setVoiceMap(map);

				hisFragment.setSelHistory(uh);

				// x and y are the cover's top-left corner in screen pixels; they are passed along
				// with the screen height from AppUtil.
				int[] location = new int[2];
				zxpic.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];

				translateUtil.setGifpic(MyApplication.getInstance().frameUtil
						.getGifpic());
				translateUtil.setContainerpic(MyApplication.getInstance().frameUtil
						.getContainerpic());
				translateUtil.setX(x);
				translateUtil.setY(y);
				translateUtil.setHeight(AppUtil.getHeight(hisFragment
						.getActivity()));
				translateUtil.setPage(page);
				translateUtil.setMyHandler(myHandler);

				// Local entries also get dbutil, the type id and ishis "2". Online entries set
				// only ishis "1", so dbutil and localtypeid keep whatever an earlier local tap
				// left in the shared translateUtil.
				if (uh.getState().equals("0")) {
					translateUtil.setDbutil(dbutil);
					translateUtil.setLocaltypeid(uh.getTypeid());
					translateUtil.setIshis("2");
					page.setOrdercolumn("83");
				} else {
					translateUtil.setIshis("1");
				}
				translateUtil.playTranslate();
			}
		});

		// Same flow as listviewll except for order columns "80" and "81".
		listItemView.listviewrl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Page page = new Page();
				page.setTypeId(uh.getTypeid());
				page.setTitle(uh.getTitleid());
				page.setOrdercolumn("80");

				HashMap map = new HashMap();
				map.put("id", uh.getTypeid());
				map.put("name", uh.getName());
				map.put("zz", uh.getZz());
				map.put("by", uh.getBy());
				map.put("js", uh.getJs());
				map.put("upadtetime", uh.getUpadtetime());
				map.put("viewtime", uh.getViewtime());
				map.put("zt", uh.getZt());
				map.put("picurl", uh.getPicurl());
				map.put("state", uh.getState());
				hisFragment.setVoiceMap(map);

				hisFragment.setSelHistory(uh);

				int[] location = new int[2];
				zxpic.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];

				translateUtil.setGifpic(MyApplication.getInstance().frameUtil
						.getGifpic());
				translateUtil.setContainerpic(MyApplication.getInstance().frameUtil
						.getContainerpic());
				translateUtil.setX(x);
				translateUtil.setY(y);
				translateUtil.setHeight(AppUtil.getHeight(hisFragment
						.getActivity()));
				translateUtil.setPage(page);
				translateUtil.setMyHandler(myHandler);

				if (uh.getState().equals("0")) {
					translateUtil.setDbutil(dbutil);
					translateUtil.setLocaltypeid(uh.getTypeid());
					translateUtil.setIshis("2");
					page.setOrdercolumn("81");
				} else {
					translateUtil.setIshis("1");
				}
				translateUtil.playTranslate();
			}
		});

		// Stores the record and then shows the fragment's confirm dialog; this handler removes
		// nothing itself.
		listItemView.favlistviewdelll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hisFragment.setSelHistory(uh);
				hisFragment.getConfirmDialog().show();
			}
		});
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
		public LinearLayout favlistviewdelll;
	}

	static class ListBottomView { // 自定义控件集合
		public TextView loadmoretv;
		public ProgressBar loadmorepb;
	}

	/**
	 * Exposed so that other code can load covers with the same options and fade-in listener.
	 */
	public DisplayImageOptions getOptions() {
		return options;
	}

	public ImageLoadingListener getAnimateFirstListener() {
		return animateFirstListener;
	}

	/**
	 * Fades a cover in over 500 ms the first time its URI finishes loading. The static list is
	 * never trimmed, so it grows by one entry per distinct URI for the life of the process. For
	 * example, the first completion for URI A animates and adds A, and later completions for A
	 * skip the animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is not recorded, so the next load of that URI that does yield a bitmap
			// still fades in.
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

	public List<UserHistory> getListItems() {
		return listItems;
	}

	/**
	 * Keeps the caller's list reference without copying it and does not call notifyDataSetChanged.
	 */
	public void setListItems(List<UserHistory> listItems) {
		this.listItems = listItems;
	}

}
