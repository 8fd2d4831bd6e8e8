package com.galmedex.mkl.tingshu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * Pages over a fixed list of fragments. Pages beyond the pager's offscreen limit are detached,
 * so their views are made again when they come back. The pager is set up by the caller.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public FragmentViewPagerAdapter(FragmentManager fm, ViewPager viewPager, List<Fragment> fragments) {
		super(fm);
		// The list is held, not copied. Its order is the page order, and getCount follows its
		// size.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// position indexes the list directly, so it must be below its size.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
