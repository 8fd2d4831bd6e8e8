/*
 * The WeChat SDK opens this screen with a payment result; onCreate hands the intent to the SDK,
 * which calls onResp. onResp rebroadcasts resp.errCode as com.tingshu.action.WXPAY_FINISH, which
 * WxReciver passes on to VoicePayActivity, and then closes the screen.
 */
package com.galmedex.mkl.tingshu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmedex.mkl.wxpay.KeyLibs;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, KeyLibs.weixin_appId);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("com.tingshu.action.WXPAY_FINISH");
		intent.putExtra("errCode", resp.errCode);
		sendBroadcast(intent);
		finish();
	}
}
