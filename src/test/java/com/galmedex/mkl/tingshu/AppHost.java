package com.galmedex.mkl.tingshu;

import com.alipay.sdk.app.PayTask;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.example.StartApp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;

/**
 * Base of the tests: each starts from a fresh process state (a new app instance, no user, billing
 * stand-ins unpaid) with the host's part of StartApp: the backend stand-in and the media info.
 */
public abstract class AppHost {
	@Before
	public void freshProcess() {
		MyApplication.instance = null;
		MyApplication.isdown = false;
		MyApplication.fav = MyApplication.local = MyApplication.his = false;
		PayTask.setPaidForTest(false);
		WXAPIFactory.setPaidForTest(false);
		StartApp.host();
		StartApp.current = null;
	}
}
