/*
 * Each open method builds the fragment for one layer and hands it to show, which swaps it into the
 * given FrameLayout, makes that layout visible and stores the layer tag "l1" to "l6" in
 * MyApplication. The tag number matches the layout parameter, so favourites is l5 and history l6,
 * as the user-centre test checks. The list layers get a fresh Page first, so a reopened list
 * always starts from page 1.
 */
package com.galmedex.mkl.tingshu.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.fragment.ByListFragment;
import com.galmedex.mkl.tingshu.fragment.FavListFragment;
import com.galmedex.mkl.tingshu.fragment.HisListFragment;
import com.galmedex.mkl.tingshu.fragment.ListFragment;
import com.galmedex.mkl.tingshu.fragment.MainFragment;
import com.galmedex.mkl.tingshu.fragment.SearchListFragment;
import com.galmedex.mkl.tingshu.vo.Page;

/**
 * Opens each layer: a new fragment in its container, the container shown and the layer recorded
 * as currentLayout, which the back buttons and the back key undo.
 */
public class OpenVoiceUtil {

	public static void openMain(FrameLayout l1, FragmentManager manager) {
		show(l1, manager, new MainFragment(), "l1");
	}

	/**
	 * The category list asks for page 1 sorted by "updatetime"; the page goes onto the fragment
	 * before show commits it, so the fragment already holds it when it starts.
	 */
	public static void openList(FrameLayout l2, FragmentManager manager, String categoryId, String categoryName) {
		Page page = new Page();
		page.setPageNum(1);
		page.setCategoryId(categoryId);
		page.setCategoryName(categoryName);
		page.setOrdercolumn("updatetime");
		ListFragment fragment = new ListFragment();
		fragment.setPage(page);
		show(l2, manager, fragment, "l2");
	}

	public static void openSearchList(FrameLayout l3, FragmentManager manager) {
		show(l3, manager, new SearchListFragment(), "l3");
	}

	// 专题的关键字放入title，由搜索接口查询
	public static void openByZtList(FrameLayout l4, FragmentManager manager, String name, String keyword) {
		Page page = new Page();
		page.setPageNum(1);
		page.setCategoryName(name);
		page.setTitle(keyword);
		ByListFragment fragment = new ByListFragment();
		fragment.setPage(page);
		show(l4, manager, fragment, "l4");
	}

	public static void openFavList(FrameLayout l5, FragmentManager manager) {
		show(l5, manager, new FavListFragment(), "l5");
	}

	public static void openHisList(FrameLayout l6, FragmentManager manager) {
		show(l6, manager, new HisListFragment(), "l6");
	}

	/**
	 * Every layer goes through here, so the back handling that reads currentLayout sees the same
	 * tags the open methods set.
	 */
	private static void show(FrameLayout layout, FragmentManager manager, Fragment fragment, String current) {
		// replace drops whatever fragment the container held, so a reopened layer gets a new
		// fragment. The commit runs later on the main thread, not before this method returns.
		manager.beginTransaction().replace(layout.getId(), fragment).commit();
		layout.setVisibility(FrameLayout.VISIBLE);
		MyApplication.getInstance().setCurrentLayout(current);
	}
}
