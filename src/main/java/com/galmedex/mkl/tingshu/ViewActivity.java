/*
 * Shows one online book in a two-page pager, details first and chapters second, with both
 * fragments given the book map from the "map" extra. The tab texts, a tab-line image half the
 * screen wide and the pager are kept in step: tapping a text turns the page, selecting a page
 * recolours the texts, and scrolling slides the line. currentIndex is the page the line is
 * measured from; it starts on the chapters when the book is the one the player holds.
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
import com.galmedex.mkl.tingshu.fragment.VoiceListenFragment;
import com.galmedex.mkl.tingshu.fragment.VoiceViewFragment;
import com.galmedex.mkl.tingshu.util.AppUtil;
import com.galmedex.mkl.tingshu.util.WebTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 在线小说页：详情和章节两页。Opens on the chapters when the book is the one the player holds.
 */
public class ViewActivity extends FragmentActivity {

	private TextView title_text;
	private LinearLayout layout;
	private TextView xqtxt;  //详情
	private TextView zjtxt;  //章节

	private FragmentViewPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private ImageView mTabLine;
	private int screenWidth;
	private int currentIndex;  //当前
	private List<Fragment> mFragments;

	private HashMap voiceMap;
	private VoiceViewFragment vf; //详情
	private VoiceListenFragment lf; //章节

	public ViewActivity(){
		mFragments = new ArrayList<Fragment>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view);
		Intent intent = getIntent();
		// The intent must carry the book as a HashMap under "map".
		voiceMap = (HashMap) intent.getExtras().get("map");

		currentIndex = VoiceListenFragment.isPlayerBook(voiceMap) ? 1 : 0;

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(WebTools.show(voiceMap.get("name")));

		layout = (LinearLayout)findViewById(R.id.title_back);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		xqtxt = (TextView)findViewById(R.id.xqtxt);
		zjtxt = (TextView)findViewById(R.id.zjtxt);

		xqtxt.setOnClickListener(new txListener(0));
		zjtxt.setOnClickListener(new txListener(1));

		vf = new VoiceViewFragment();
		vf.setVoiceMap(voiceMap);
		lf = new VoiceListenFragment();
		lf.setVoiceMap(voiceMap);
		mFragments.add(vf);
		mFragments.add(lf);

		mTabLine = (ImageView) findViewById(R.id.id_tab_line);
		screenWidth = AppUtil.getWidth(this);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine
				.getLayoutParams();
		lp.width = screenWidth / 2;
		// Puts the line under the starting tab: on a 1080 px screen, index 1 gives a left margin
		// of 540.
		lp.leftMargin = currentIndex * (screenWidth / 2);
		mTabLine.setLayoutParams(lp);

		mAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), mViewPager, mFragments);
		mViewPager.setAdapter(mAdapter);
		// With two pages, a limit of 1 keeps the other page alive while one is shown.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				resetTextView();
				switch (position) {
				case 0:
					xqtxt.setTextColor(Color.parseColor("#25BFA0"));
					break;
				case 1:
					zjtxt.setTextColor(Color.parseColor("#25BFA0"));
					break;
				}
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine
						.getLayoutParams();
				// Swiping forward from currentIndex reports that page with a rising offset;
				// swiping back reports the page before it. With width 1080, page 0 at offset 0.5
				// gives a margin of 270, and going back from page 1 at offset 0.5 gives -0.5 * 540
				// + 540 = 270 too.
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
		// The starting tab is coloured here directly, so it is highlighted even if setCurrentItem
		// below does not count as a page change.
		resetTextView();
		switch (currentIndex) {
		case 0:
			xqtxt.setTextColor(Color.parseColor("#25BFA0"));
			break;
		case 1:
			zjtxt.setTextColor(Color.parseColor("#25BFA0"));
			break;
		}
		mViewPager.setCurrentItem(currentIndex);
	}
	protected void resetTextView() {
		xqtxt.setTextColor(Color.parseColor("#ff000000"));
		zjtxt.setTextColor(Color.parseColor("#ff000000"));
	}
	/**
	 * Click listener for a tab text that turns the pager to the page index it was built with.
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
}
