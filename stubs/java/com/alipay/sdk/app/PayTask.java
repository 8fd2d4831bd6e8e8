// Stand-in for the Alipay SDK's PayTask (vendor SDK, not served by any registry), written from its
// caller VoicePayActivity. It answers every payment unpaid (resultStatus 6001) unless a test's own
// call to setPaidForTest(true) makes it answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	public static void setPaidForTest(boolean p) {
		paid = p;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (paid)
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={支付未完成(替身)};result={}";
	}
}
