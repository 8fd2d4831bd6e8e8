/*
 * Builds and posts the playback notification for the service: a custom layout with cover image,
 * album and track title, and previous, play/pause and next buttons that each send a broadcast the
 * player service listens for. The play button's action and icon follow MusicPlayerService.status,
 * so the notification must be rebuilt to show a new state. Nothing is posted when the track map is
 * null.
 */
package com.galmedex.mkl.tingshu.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.util.AsyncBitmapLoader;
import com.galmedex.mkl.tingshu.util.WebTools;

import java.util.HashMap;

public class MyNotiofation {
	/**
	 * Serves as the id for notify and startForeground and as the request code of the previous and
	 * next intents.
	 */
	public final static int NOTIFICATION_ID = 123321457;

	public static void getNotif(Context context,HashMap cvt, HashMap music,
			NotificationManager manager) {
		if (music != null) {
			Notification notification = new Notification(R.drawable.icon100,
					WebTools.show(music.get("title")),
					System.currentTimeMillis());
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.notification);
			int nowplaystatus = MusicPlayerService.status;
			// 设置通知的图片
			Bitmap bitmap = loadImage(WebTools.show(cvt.get("picurl")));
			if (bitmap != null) {
				remoteViews.setImageViewBitmap(R.id.image, bitmap);
			} else {
				remoteViews.setImageViewResource(R.id.image, R.drawable.icon100);
			}

			remoteViews.setTextViewText(R.id.no_musicname,
					WebTools.show(cvt.get("name")) + "_"
							+ WebTools.show(music.get("title")));
			// 点击上一首单曲
			PendingIntent pIntentPre = PendingIntent.getBroadcast(context,
					NOTIFICATION_ID, new Intent("com.tingshu.action.PREVIOUS"),
					PendingIntent.FLAG_ONE_SHOT);
			// FLAG_ONE_SHOT lets each of these intents fire once, until a rebuild creates a new
			// one; previous and next share a request code but differ in action, so they stay
			// distinct.
			remoteViews.setOnClickPendingIntent(R.id.btnPrevious_player,
					pIntentPre);
			remoteViews.setOnClickPendingIntent(R.id.btnPlay_player,
					getinten(context, remoteViews, nowplaystatus, manager, music));
			// 点击下一首单曲
			PendingIntent pIntentNext = PendingIntent.getBroadcast(context,
					NOTIFICATION_ID, new Intent("com.tingshu.action.NEXT"),
					PendingIntent.FLAG_ONE_SHOT);
			remoteViews.setOnClickPendingIntent(R.id.btnNext_player,
					pIntentNext);
			notification.contentView = remoteViews;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			// context must be a Service, since it is cast for startForeground; using the same id
			// makes this the foreground notification.
			manager.notify(NOTIFICATION_ID, notification);
			((Service) context).startForeground(NOTIFICATION_ID, notification);
		}

	}

	// 获取网络图片
	private static Bitmap loadImage(String imageurl) {
		Bitmap bitmap = null;
		try {
			AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
			bitmap = asyncLoader.loadBitmap(imageurl);
		} catch (Exception e) {
		}
		return bitmap;

	}

	/**
	 * Reads MusicPlayerService.status directly: 3 gives a PAUSE intent with request code 0 and the
	 * pause icon, anything else a PLAY intent with code 1 and the play icon; FLAG_UPDATE_CURRENT
	 * reuses the existing intent for that code.
	 */
	private static PendingIntent getinten(Context context,
			RemoteViews remoteViews, int nowplaystatus,
			NotificationManager manager, HashMap music) {
		PendingIntent pIntentPlay;
		if (MusicPlayerService.status == 3) {
			pIntentPlay = PendingIntent.getBroadcast(context, 0, new Intent(
					"com.tingshu.action.PAUSE"),
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setImageViewResource(R.id.btnPlay_player,
					R.drawable.desktop_pause);
		} else {
			pIntentPlay = PendingIntent.getBroadcast(context, 1, new Intent(
					"com.tingshu.action.PLAY"),
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setImageViewResource(R.id.btnPlay_player,
					R.drawable.desktop_play);
		}
		return pIntentPlay;
	}
}
