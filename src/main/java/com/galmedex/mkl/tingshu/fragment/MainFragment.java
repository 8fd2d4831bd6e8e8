/*
 * Hosts the five main tabs in a ViewPager with a sliding indicator under the tab labels. Tapping a
 * label moves the pager, and selecting pages 2 to 4 calls that tab's loadFragmentData, so their
 * data loads on first visit rather than at creation. Each selection updates currentIndex, which
 * onPageScrolled uses to move the indicator one fifth of the screen width per page. The pager
 * opens on page 1.
 */
package com.galmedex.mkl.tingshu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.adapter.FragmentViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	private ViewPager mViewPager;
	private FragmentViewPagerAdapter mAdapter;
	private View view;
	private TextView main_uc;
	private TextView main_tj;
	private TextView main_fl;
	private TextView main_ph;
	private TextView main_zt;
	/**
	 * Page last selected; starts at 0 and anchors the indicator margin while dragging.
	 */
	private int currentIndex;// 当前页
	private int screenWidth;// 屏幕宽度    
	private LinearLayout pointlayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =inflater.inflate(R.layout.fragment_main, container, false);
		
		mViewPager = (ViewPager) view.findViewById(R.id.id_viewpager);		
		main_uc=(TextView) view.findViewById(R.id.main_uc);
		main_tj=(TextView) view.findViewById(R.id.main_tj);
		main_fl=(TextView) view.findViewById(R.id.main_fl);
		main_ph=(TextView) view.findViewById(R.id.main_ph);
		main_zt=(TextView) view.findViewById(R.id.main_zt);
		
		main_uc.setOnClickListener(new txListener(0));
		main_tj.setOnClickListener(new txListener(1));
		main_fl.setOnClickListener(new txListener(2));
		main_ph.setOnClickListener(new txListener(3));
		main_zt.setOnClickListener(new txListener(4));
		
		MainTjFragment tab01 = new MainTjFragment();
		MainFlFragment tab02 = new MainFlFragment();
		MainPhFragment tab03 = new MainPhFragment();
		MainZtFragment tab04 = new MainZtFragment();
		UcFragment tab00 = new UcFragment();
		
		// List order must match the tab indexes given to txListener, 0 to 4, and the cases in
		// onPageSelected. A view made again keeps the tabs of the first one, which the pager
		// finds again in the fragment manager.
		if (mFragments.isEmpty()) {
			mFragments.add(tab00);
			mFragments.add(tab01);
			mFragments.add(tab02);
			mFragments.add(tab03);
			mFragments.add(tab04);
		}
		
		pointlayout=(LinearLayout) view.findViewById(R.id.pointlayout);
        
        DisplayMetrics outMetrics = new DisplayMetrics();  
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);        
        screenWidth = outMetrics.widthPixels; 
        
        // The indicator is one fifth of the screen wide and starts one fifth in, under the label
        // for page 1, matching setCurrentItem(1) below. Example: a width of 1080 gives width 216
        // and margin 216.
        LayoutParams lp = (LayoutParams) pointlayout.getLayoutParams();
        lp.width = screenWidth / 5;
        lp.leftMargin = screenWidth / 5;
        pointlayout.setLayoutParams(lp);
		
		mAdapter = new FragmentViewPagerAdapter(getFragmentManager(),mViewPager,mFragments);
		mViewPager.setAdapter(mAdapter);		
		// Keeps one page on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Pages 0 and 1 trigger nothing here. The casts depend on the list order above.
				switch (position) {					
					case 2:				
						MainFlFragment tffl = (MainFlFragment) mFragments.get(2);
						tffl.loadFragmentData();
						break;
					case 3:
						MainPhFragment tfph = (MainPhFragment) mFragments.get(3);
						tfph.loadFragmentData();						
						break;
					case 4:
						MainZtFragment tfzt = (MainZtFragment) mFragments.get(4);
						tfzt.loadFragmentData();						
						break;
					default:
						break;
				}		
				currentIndex = position;				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				LayoutParams lp = (LayoutParams) pointlayout.getLayoutParams();
		        // position equals currentIndex while dragging toward the next page and is one less
		        // while dragging back. Example at width 1080: halfway from page 1 to page 2 gives
		        // 0.5*216 + 216 = 324; a quarter of the way from page 2 back to page 1 has offset
		        // 0.75, giving -0.25*216 + 432 = 378.
		        if (currentIndex == position) {
		            //从左往右滑
		            lp.leftMargin = (int) (positionOffset
		                    * (screenWidth * 1.0 / 5) + currentIndex
		                    * (screenWidth / 5));
		        } else {
		            //从右往左滑
		            lp.leftMargin = (int) (-(1 - positionOffset)
		                    * (screenWidth * 1.0 / 5) + currentIndex
		                    * (screenWidth / 5));
		        }
		        pointlayout.setLayoutParams(lp);				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});	
		
		mViewPager.setCurrentItem(1);
		return view;
	}
	/**
	 * Jumps to its tab index; moving to a different page runs onPageSelected, including the
	 * deferred loads.
	 */
	public class txListener implements OnClickListener{
		private int index=0;
		public txListener(int i){
			index=i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);			
		}
		
		
	}
}
