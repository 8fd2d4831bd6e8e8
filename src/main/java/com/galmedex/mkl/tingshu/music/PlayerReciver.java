/*
 * Refreshes the bottom player bar on each "com.tingshu.action.UPDATE" broadcast. It stores the
 * position and duration from the extras, hides the loading layout and shows the controls. It then
 * fills the name, title and cover from the application's shared maps and sets the play/pause icon
 * and the cover animation from the media player's state. loadImage shows the cover in circular
 * form, with a default icon when there is no URL or no bitmap.
 */
package com.galmedex.mkl.tingshu.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.util.AsyncBitmapLoader;
import com.galmedex.mkl.tingshu.util.BitmapUtils;
import com.galmedex.mkl.tingshu.util.WebTools;

import java.util.HashMap;

public class PlayerReciver extends BroadcastReceiver {
	private PlayerInfo playInfo;
	public PlayerReciver(PlayerInfo playInfo){
		this.playInfo=playInfo;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.tingshu.action.UPDATE")) {
			playInfo.setPosition(intent.getIntExtra("position", 0));
			// ml (getCvt) supplies the name and picture URL, and vd (getCv) supplies the title;
			// both are read inside the try below.
			HashMap ml = MyApplication.getInstance().getCvt();
			HashMap vd = MyApplication.getInstance().getCv();
			playInfo.setTotalms(intent.getIntExtra("totalms", 288888));
			// The loading layout is swapped for the controls on every update, so the bar leaves
			// its loading state once the first broadcast arrives.
			playInfo.getLoadvoicell().setVisibility(View.GONE);
			playInfo.getBtplay().setVisibility(View.VISIBLE);
			playInfo.getBtnext().setVisibility(View.VISIBLE);
			playInfo.getBtprevious().setVisibility(View.VISIBLE);
			playInfo.getTvsongname().setVisibility(View.VISIBLE);
			playInfo.getTvdurction().setVisibility(View.VISIBLE);
			playInfo.getPlaypic().setVisibility(View.VISIBLE);
			intent.getIntExtra("status", -1);
			try {
					// The duration view gets the title text here, not a formatted time.
					playInfo.getTvdurction().setText(WebTools.show(vd.get("title")));
					playInfo.getTvsongname().setText(WebTools.show(ml.get("name")));
					loadImage(playInfo.getPlaypic(),WebTools.show(ml.get("picurl")),context);
					// While playing, the icon becomes pause and the cover animation starts;
					// otherwise the icon becomes play and the animation is cleared.
					if (MyApplication.mediaPlayer.isPlaying()) {
						playInfo.getBtplay().setImageResource(
								R.drawable.desktop_pausebt);
						playInfo.setIsplaying(true);
						playInfo.getPlaypic().startAnimation(AnimationUtils.loadAnimation(context,R.drawable.tip));

				}else{
					
					playInfo.getBtplay().setImageResource(R.drawable.desktop_playbt);
					
					playInfo.setIsplaying(false);
					playInfo.getPlaypic().clearAnimation();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (intent.getAction().equals("com.tingshu.action.DISSDIALOG")) {

		
		}
	}

	// 图片加载
	private void loadImage(final ImageView i, String imageUrl,Context context) {
		// Any failure is swallowed and the ImageView keeps whatever it showed before.
		try {
			// A URL that WebTools.show turns into "" gets the default icon directly, with no
			// loader call.
			if(WebTools.show(imageUrl).equals("")){
				i.setImageResource(R.drawable.icon100);
			}else{
				AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
				Bitmap bitmap;
				// Only the bitmap returned directly from loadBitmap is shown; the callback body is
				// empty.
				bitmap = asyncLoader.loadBitmap(i,imageUrl,new AsyncBitmapLoader.ImageCallBack() {
							@Override
							public void imageLoad(ImageView imageView, Bitmap bitmap) {
							}
						});
						// When there is no bitmap, the icon100 resource is decoded and made
						// circular with the same argument, 50, so both paths give the same shape.
						if (bitmap == null) {
							i.setImageBitmap(BitmapUtils.createCircleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon100),50));
						} else {
							i.setImageBitmap(BitmapUtils.createCircleImage(bitmap,50));
						}
			}
		} catch (Exception e) {
		}
	}
}
