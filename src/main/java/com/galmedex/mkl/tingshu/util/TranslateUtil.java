package com.galmedex.mkl.tingshu.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galmedex.mkl.tingshu.thread.ListThread;
import com.galmedex.mkl.tingshu.vo.Page;
import com.galmedex.mkl.tingshu.vo.Voice;
import com.galmedex.mkl.tingshu.vo.Voicetype;

import java.util.List;

/**
 * Plays a book from a list: the cover flies from (x, y) down toward the player bar in the picture
 * overlay while the chapter list is requested at once. ishis "1" asks for the history page
 * (voicehislist), "2" reads the downloaded chapters of localtypeid and replies with what = the
 * page's order column; otherwise the first page of the book (voicelist, what 80).
 */
public class TranslateUtil {
	private ImageView gifpic;
	private FrameLayout containerpic;
	private int x;
	private int y;
	private int height;
	private Page page;
	private Handler myHandler;
	private DbUtil dbutil;
	private String localtypeid;
	/**
	 * Starts as "", which takes the voicelist branch.
	 */
	private String ishis = "";

	/**
	 * Needs gifpic, containerpic, myHandler and page set first; dbutil and localtypeid are needed
	 * only when ishis is "2".
	 */
	public void playTranslate() {
		if ("2".equals(ishis)) {
			// Copied to finals so the worker keeps these values even if a setter runs again before
			// it reads them.
			final DbUtil db = dbutil;
			final String typeid = localtypeid;
			final Handler handler = myHandler;
			// The order column is read now, after the caller has set it.
			final int what = WebTools.paserInt(page.getOrdercolumn());
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Voicetype vt = new Voicetype();
						vt.setId(typeid);
						List<Voice> list = db.getAreadyDown(vt);
						// what is the order column as a number, e.g. "12" gives 12; text that is
						// not a number gives 0.
						Message msg = new Message();
						msg.obj = list;
						msg.what = what;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else if ("1".equals(ishis)) {
			// The request starts before the animation, so loading and flying overlap.
			new ListThread(myHandler, "voicehislist", page).start();
		} else {
			new ListThread(myHandler, "voicelist", page).start();
		}
		//封面飞向播放条
		final FrameLayout overlay = containerpic;
		overlay.setVisibility(View.VISIBLE);
		gifpic.setVisibility(View.VISIBLE);
		// Offsets in pixels from the view's own position: from (x, y) to (0, height).
		TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, x, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, y, Animation.ABSOLUTE, height);
		animation.setDuration(600);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				// Only the overlay is hidden; gifpic stays VISIBLE inside it and reappears with it
				// next time.
				overlay.setVisibility(View.GONE);
			}
		});
		gifpic.startAnimation(animation);
	}

	public void setGifpic(ImageView gifpic) {
		this.gifpic = gifpic;
	}

	public void setContainerpic(FrameLayout containerpic) {
		this.containerpic = containerpic;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public void setMyHandler(Handler myHandler) {
		this.myHandler = myHandler;
	}

	public void setDbutil(DbUtil dbutil) {
		this.dbutil = dbutil;
	}

	public void setLocaltypeid(String localtypeid) {
		this.localtypeid = localtypeid;
	}

	public void setIshis(String ishis) {
		this.ishis = ishis;
	}
}
