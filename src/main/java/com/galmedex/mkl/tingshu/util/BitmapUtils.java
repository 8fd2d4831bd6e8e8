/*
 * Loads remote pictures into ImageViews through AsyncBitmapLoader, and reshapes bitmaps by scaling
 * them and cropping them to a circle. Each loadImage variant shows at once any bitmap the loader
 * returns, sets a placeholder drawable when it returns null, and passes a callback that sets the
 * bitmap whenever the loader invokes it. The loadpic variants walk a list of maps with "imgview"
 * and "picurl" entries and hand each pair to the matching loadImageHttpUrl overload.
 * createCircleImage calls zoomImage before it masks the picture.
 */
package com.galmedex.mkl.tingshu.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.widget.ImageView;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.http.HttpUtil;
import com.galmedex.mkl.tingshu.base.MyApplication;

import java.util.HashMap;
import java.util.List;

public class BitmapUtils {
	/**
	 * Scales each axis on its own, so the aspect ratio is not kept. A 200x100 source asked for
	 * 100x100 gets factors 0.5 and 1.0 and comes out 100x100.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
            double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }
	public static void loadImage(ImageView iv, String picurl){
		// Any exception thrown while loading is swallowed, so the view may keep its previous
		// image.
		try {
			Log.i(MyApplication.TAG, ">>>>>>>>>>>>loadImage>>>>>>>>>>>>");
			AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
			// picurl is relative here and is appended to HttpUtil.server(); the other overloads
			// take a full URL.
			Bitmap bitmap = asyncLoader.loadBitmap(iv, HttpUtil.server()+picurl, new AsyncBitmapLoader.ImageCallBack(){
				@Override
				public void imageLoad(ImageView iv, Bitmap bt) {
					iv.setImageBitmap(bt);
				}
			});
			// A null return leaves the placeholder showing until the callback sets the bitmap.
			if(bitmap==null){
				iv.setImageResource(R.drawable.friends_sends_pictures_no);
			}else{
				iv.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
		}
	}
	public static void loadImageHttpUrl(ImageView iv, String picurl){
		try {
			AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
			Bitmap bitmap = asyncLoader.loadBitmap(iv, picurl, new AsyncBitmapLoader.ImageCallBack(){
				@Override
				public void imageLoad(ImageView iv, Bitmap bt) {
					iv.setImageBitmap(bt);
				}
			});
			if(bitmap==null){
				iv.setImageResource(R.drawable.friends_sends_pictures_no);
			}else{
				iv.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
		}
	}
	public static void loadImageHttpUrl(ImageView iv, String picurl,int size){
		try {
			AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
			Bitmap bitmap = asyncLoader.loadBitmap(iv, picurl, new AsyncBitmapLoader.ImageCallBack(){
				@Override
				public void imageLoad(ImageView iv, Bitmap bt) {
					iv.setImageBitmap(bt);
				}
			},size);
			if(bitmap==null){
				iv.setImageResource(R.drawable.friends_sends_pictures_no);
			}else{
				iv.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
		}
	}
	public static void loadImageHttpUrl(ImageView iv, String picurl,int size,int defaultpic){
		try {
			AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
			Bitmap bitmap = asyncLoader.loadBitmap(iv, picurl, new AsyncBitmapLoader.ImageCallBack(){
				@Override
				public void imageLoad(ImageView iv, Bitmap bt) {
					iv.setImageBitmap(bt);
				}
			},size);
			if(bitmap==null){
				// Unlike the other overloads, this one lets the caller choose the placeholder
				// resource.
				iv.setImageResource(defaultpic);
			}else{
				iv.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
		}
	}
	public static void loadpic(List<HashMap> allpiclist){
		try {
			// The try wraps the whole loop, so one bad entry, such as a missing imgview, stops
			// loading for every later entry.
			for (int i = 0; i < allpiclist.size(); i++) {
				HashMap map = allpiclist.get(i);
				BitmapUtils.loadImageHttpUrl((ImageView)map.get("imgview"), WebTools.show(map.get("picurl")));
			}
		} catch (Exception e) {
		}
	}
	public static void loadpic(List<HashMap> allpiclist,int size){
		try {
			for (int i = 0; i < allpiclist.size(); i++) {
				HashMap map = allpiclist.get(i);
				BitmapUtils.loadImageHttpUrl((ImageView)map.get("imgview"), WebTools.show(map.get("picurl")),size);
			}
		} catch (Exception e) {
		}
	}
	public static void loadpic(List<HashMap> allpiclist,int size,int defaultpic){
		try {
			for (int i = 0; i < allpiclist.size(); i++) {
				HashMap map = allpiclist.get(i);
				BitmapUtils.loadImageHttpUrl((ImageView)map.get("imgview"), WebTools.show(map.get("picurl")),size,defaultpic);
			}
		} catch (Exception e) {
		}
	}

	public static Bitmap createCircleImage(Bitmap source, int min)
	{
		Bitmap b = zoomImage(source, min, min);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		// ARGB_8888 lets the pixels outside the circle stay transparent.
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		/**
		 * 产生一个同样大小的画布
		 */
		Canvas canvas = new Canvas(target);
		/**
		 * 首先绘制圆形
		 */
		canvas.drawCircle(min / 2, min / 2, min / 2, paint);
		/**
		 * 使用SRC_IN，只保留圆形区域内的图片
		 */
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		/**
		 * 绘制图片
		 */
		canvas.drawBitmap(b, 0, 0, paint);
		return target;
	}
}
