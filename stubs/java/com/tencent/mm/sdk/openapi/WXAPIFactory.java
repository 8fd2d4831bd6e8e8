// Stand-in for the WeChat SDK's WXAPIFactory (vendor SDK, not served by any registry). Its API
// answers sendReq as the WeChat app would: it opens <package>.wxapi.WXPayEntryActivity with the
// answer in the extras, which handleIntent hands to onResp. The answer is unpaid (errCode -2)
// unless a test's own call to setPaidForTest(true) makes it paid (0).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static final String ERR_CODE = "_wxapi_stand_in_errcode";
	private static boolean paid;

	public static void setPaidForTest(boolean p) {
		paid = p;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(PayReq req) {
				String pkg = context.getPackageName();
				Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
				intent.putExtra(ERR_CODE, paid ? 0 : -2).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE))
					return false;
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
