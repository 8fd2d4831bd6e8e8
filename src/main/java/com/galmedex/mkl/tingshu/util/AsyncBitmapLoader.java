package com.galmedex.mkl.tingshu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galmedex.mkl.tingshu.http.HttpUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Loads pictures by URL. A call returns the bitmap already cached for the URL, or null and fetches
 * it on a worker thread; the fetched bitmap goes to the callback on the main thread. The cache is
 * shared by every loader, since each caller makes a new one.
 */
public class AsyncBitmapLoader {
	/**
	 * Guarded by itself: every read or write of cache and loading runs inside synchronized
	 * (cache).
	 */
	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static final HashSet<String> loading = new HashSet<String>();
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread fetched.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final ImageCallBack imageCallBack) {
		synchronized (cache) {
			if (cache.containsKey(imageURL)) {
				return cache.get(imageURL);
			}
			// Only one fetch per URL at a time; a failed fetch is tried again on the next call.
			if (!loading.add(imageURL)) {
				return null;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A thrown error, a null stream or an undecodable picture leaves this null:
				// nothing is cached and no callback is made.
				Bitmap bitmap = null;
				try {
					InputStream in = HttpUtil.getStreamFromURL(imageURL);
					if (in != null) {
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					}
				} catch (Exception e) {
				}
				final Bitmap bt = bitmap;
				synchronized (cache) {
					// Both changes happen under one lock, so a concurrent call sees either the
					// cached bitmap or a free slot to fetch again.
					loading.remove(imageURL);
					if (bt != null) {
						cache.put(imageURL, bt);
					}
				}
				if (bt != null && imageCallBack != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageCallBack.imageLoad(imageView, bt);
						}
					});
				}
			}
		}).start();
		// After starting a fetch the caller always gets null; the bitmap arrives only through the
		// callback.
		return null;
	}

	// The size is not used; the picture is kept as fetched.
	public Bitmap loadBitmap(ImageView imageView, String imageURL, ImageCallBack imageCallBack, int size) {
		return loadBitmap(imageView, imageURL, imageCallBack);
	}

	// Only the cached bitmap (no fetch here: the caller runs on the main thread).
	public Bitmap loadBitmap(String imageURL) {
		synchronized (cache) {
			return cache.get(imageURL);
		}
	}
}
