/*
 * Lets the user set a 10, 20, 30 or 60 minute sleep timer or cancel it. The timer is one runnable
 * posted on a main-looper Handler held in a static field; when it fires it clears closetime and
 * sends the pause broadcast. closetime is shared with onCreate, which shows the time left when the
 * page is opened again.
 */
package com.galmedex.mkl.tingshu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.mkl.tingshu.music.StrTime;

/**
 * 定时关闭：到时发送暂停广播。计时在静态Handler上，关闭本页后仍然有效。
 */
public class TimeCloseActivity extends Activity implements View.OnClickListener {
	private static Handler closeHandler = new Handler(Looper.getMainLooper());
	private static long closetime = 0;//到时的时刻，0为未定时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeclose);
		((TextView) findViewById(R.id.title_text)).setText("定时关闭");
		LinearLayout layout = (LinearLayout) findViewById(R.id.title_back);
		layout.setOnClickListener(this);
		TextView timeclosetxt = (TextView) findViewById(R.id.timeclosetxt);
		// Time left is the target uptime minus now, in milliseconds.
		if (closetime > 0) {
			timeclosetxt.setText(StrTime.gettim((int) (closetime - SystemClock.uptimeMillis())) + " 后暂停播放");
		} else {
			timeclosetxt.setText("未设置定时");
		}
		findViewById(R.id.timeclose10).setOnClickListener(this);
		findViewById(R.id.timeclose20).setOnClickListener(this);
		findViewById(R.id.timeclose30).setOnClickListener(this);
		findViewById(R.id.timeclose60).setOnClickListener(this);
		findViewById(R.id.timeclosecancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timeclose10:
			setClose(10);
			break;
		case R.id.timeclose20:
			setClose(20);
			break;
		case R.id.timeclose30:
			setClose(30);
			break;
		case R.id.timeclose60:
			setClose(60);
			break;
		case R.id.timeclosecancel:
			closeHandler.removeCallbacksAndMessages(null);
			closetime = 0;
			Toast.makeText(this, "已取消定时", Toast.LENGTH_LONG).show();
			break;
		}
		// Every click, the back bar included, closes the page after its action.
		finish();
	}

	private void setClose(int minute) {
		// The application context is captured so the pending runnable does not hold this activity.
		final Context context = getApplicationContext();
		// Clearing first keeps a single timer pending when a new time replaces an old one.
		closeHandler.removeCallbacksAndMessages(null);
		// Uses the uptime clock that postAtTime expects; 20 minutes gives now + 1,200,000 ms.
		closetime = SystemClock.uptimeMillis() + minute * 60000L;
		closeHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				closetime = 0;
				context.sendBroadcast(new Intent("com.tingshu.action.PAUSE"));
			}
		}, closetime);
		Toast.makeText(this, minute + "分钟后暂停播放", Toast.LENGTH_LONG).show();
	}
}
