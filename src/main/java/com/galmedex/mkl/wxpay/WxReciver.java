/*
 * Hands the payment result broadcast by WXPayEntryActivity to the VoicePayActivity given when the
 * receiver was made.
 */
package com.galmedex.mkl.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmedex.mkl.tingshu.VoicePayActivity;

public class WxReciver extends BroadcastReceiver {
	private VoicePayActivity activity;

	public WxReciver(VoicePayActivity a) {
		this.activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.tingshu.action.WXPAY_FINISH")) { // 微信支付结果
			// An intent without errCode reports -1.
			activity.wxfinish(intent.getIntExtra("errCode", -1));
		}
	}
}
