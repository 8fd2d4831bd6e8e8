package com.galmedex.mkl.tingshu;

import com.alipay.sdk.app.PayTask;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.example.StartApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Base of the tests: each starts from a fresh process state (a new app instance and image loader,
 * no user, billing stand-ins unpaid) with the host's part of StartApp: the backend stand-in and the
 * media info.
 */
public abstract class AppHost {
	@Before
	public void freshProcess() {
		MyApplication.instance = null;
		MyApplication.isdown = false;
		MyApplication.fav = MyApplication.local = MyApplication.his = false;
		PayTask.setPaidForTest(false);
		WXAPIFactory.setPaidForTest(false);
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		StartApp.host();
		StartApp.current = null;
	}

	/** Runs the app (StartApp.until) until the condition holds; fails when 20 s pass first. */
	protected static void until(BooleanSupplier c) throws Exception {
		assertTrue("not reached in 20 s", StartApp.until(c, 20000));
	}

	/** Lays the list out again scrolled to row i, recycling its rows as a scroll does; returns that row. */
	protected static View rowShown(ListView lv, int i) {
		lv.setSelection(i);
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	/** Clicks the nearest view from v up that listens for clicks. */
	protected static void click(View v) {
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}
}
