/*
 * Shows two download fragments in a swipeable ViewPager, with one tab label for each page. Tapping
 * a label or swiping selects a page. The selected label turns green, and an underline image half
 * the screen wide slides beneath it. The starting page comes from the "current" extra of the
 * launching intent. The second fragment is given the first through setDf before both go into the
 * adapter, and the second fragment's receiver is unregistered when the activity is destroyed.
 */
package com.galmedex.mkl.tingshu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmedex.mkl.tingshu.adapter.FragmentViewPagerAdapter;
import com.galmedex.mkl.tingshu.fragment.DownLoadfFragment;
import com.galmedex.mkl.tingshu.fragment.DownLoadiFragment;
import com.galmedex.mkl.tingshu.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class DownLoadActivity extends FragmentActivity {

	private TextView title_text;
	private LinearLayout layout;
	private TextView yxztxt;  //已下载的
	private TextView xzztxt; //下载中的
	
	private FragmentViewPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private ImageView mTabLine;
	private int screenWidth;
	/**
	 * Index of the last settled page; onPageScrolled measures the underline offset against it.
	 */
	private int currentIndex;  //当前
	private List<Fragment> mFragments;
	
	private DownLoadfFragment df; //已下载
	private DownLoadiFragment di; //正在下载
	
	public DownLoadActivity(){
		mFragments = new ArrayList<Fragment>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		Intent intent = getIntent();
		
		// The launching intent must carry extras, because getExtras returns null when there are
		// none; only a missing key falls back to page 0.
		currentIndex = intent.getExtras().getInt("current", 0);
		
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("我的下载");
		
		layout = (LinearLayout)findViewById(R.id.title_back);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		yxztxt = (TextView)findViewById(R.id.yxztxt);
		xzztxt = (TextView)findViewById(R.id.xzztxt);
		
		yxztxt.setOnClickListener(new txListener(0));
		xzztxt.setOnClickListener(new txListener(1));
		
		df = new DownLoadfFragment();
		di = new DownLoadiFragment();
		// Links the second page's fragment to the first before either is handed to the adapter.
		di.setDf(df);
		mFragments.add(df);
		mFragments.add(di);
		
		mTabLine = (ImageView) findViewById(R.id.id_tab_line);
		screenWidth = AppUtil.getWidth(this);
	
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine
				.getLayoutParams();
		// One underline width per tab; two tabs split the screen evenly.
		lp.width = screenWidth / 2;
		mTabLine.setLayoutParams(lp);

		mAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), mViewPager, mFragments);
		mViewPager.setAdapter(mAdapter);
		// One page kept on each side of the current one, so with two pages both fragments stay
		// alive.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				resetTextView();
				switch (position) {
				case 0:
					yxztxt.setTextColor(Color.parseColor("#25BFA0"));
					break;
				case 1:
					xzztxt.setTextColor(Color.parseColor("#25BFA0"));
					break;
				}
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine
						.getLayoutParams();

				// With screenWidth 1080 on page 0 and offset 0.5, the margin is 0.5*540 + 0 = 270,
				// halfway to the second tab; when swiping back from page 1 (position 0, offset
				// 0.75), the else branch gives -0.25*540 + 1*540 = 405.
				if (currentIndex == position) {

					lp.leftMargin = (int) (positionOffset
							* (screenWidth * 1.0 / 2) + currentIndex
							* (screenWidth / 2));
				} else {

					lp.leftMargin = (int) (-(1 - positionOffset)
							* (screenWidth * 1.0 / 2) + currentIndex
							* (screenWidth / 2));
				}
				mTabLine.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The starting label is coloured here directly, since selecting page 0 while it is already
		// current does not raise onPageSelected.
		resetTextView();
		switch (currentIndex) {
		case 0:
			yxztxt.setTextColor(Color.parseColor("#25BFA0"));
			break;
		case 1:
			xzztxt.setTextColor(Color.parseColor("#25BFA0"));
			break;
		}
		mViewPager.setCurrentItem(currentIndex);
    }
	protected void resetTextView() {
		// Opaque black, the colour of an unselected label.
		yxztxt.setTextColor(Color.parseColor("#ff000000"));
		xzztxt.setTextColor(Color.parseColor("#ff000000"));
	}
	protected void onStop() {
		super.onStop();
	}
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Jumps the pager to the fixed page index it was built with; onPageSelected then recolours the
	 * labels.
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;
        
		public txListener(int i){
			index = i;
		}
		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}

	} 
	@Override
	protected void onDestroy() {
		// The receiver owned by the second page's fragment is unregistered through this activity
		// when the screen closes.
		super.onDestroy();
		//注销广播
		unregisterReceiver(di.getDownLoadListChangeReciever()); 
	}
}
