/*
 * Lets a signed-in user pick one of four recharge amounts and either Alipay or WeChat Pay, then
 * runs the payment. Network work goes to PayThread along with myHandler. handleMessage runs on the
 * main thread and branches on msg.what: it relabels prices, launches the Alipay SDK, fills a
 * WeChat PayReq, or applies a confirmed membership. An Alipay result of "9000" (message 10), or a
 * call to wxfinish with code 0, starts a "payresult" PayThread for the same userId and propPrice.
 * The selected price, payment type and WeChat request are shared state across these steps.
 */
package com.galmedex.mkl.tingshu;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galmedex.mkl.alipay.PayResult;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.thread.PayThread;
import com.galmedex.mkl.tingshu.util.JsonUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.galmedex.mkl.wxpay.KeyLibs;
import com.galmedex.mkl.wxpay.WeixinPay;
import com.galmedex.mkl.wxpay.WxReciver;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付购买界面
 */
public class VoicePayActivity extends Activity implements Handler.Callback,
		OnClickListener {

	/**
	 * Selected amount: the chosen price label's text with the 元 suffix removed, e.g. a label "30元"
	 * gives "30". It is sent with userId in the payorder, wxpayorder and payresult requests.
	 */
	private String propPrice = "";
	private String userId = "";

	private LinearLayout ll_prop_1;
	private LinearLayout ll_prop_2;
	private LinearLayout ll_prop_3;
	private LinearLayout ll_prop_4;
	private LinearLayout ll_prop_ali;
	private LinearLayout ll_prop_wx;

	private TextView tv_prop_price_1;
	private TextView tv_prop_price_2;
	private TextView tv_prop_price_3;
	private TextView tv_prop_price_4;

	private ImageView iv_radio_selected_1;
	private ImageView iv_radio_selected_2;
	private ImageView iv_radio_selected_3;
	private ImageView iv_radio_selected_4;
	private ImageView iv_radio_selected_ali;
	private ImageView iv_radio_selected_wx;

	/**
	 * Default tier values. A successful price response replaces them with its comma-split
	 * newpaytime string, and four entries are then read by index.
	 */
	String[] paytime = { "20", "40", "70", "100" };
	private Handler myHandler;
	private Button btn_pay;
	/**
	 * Filled field by field from the server's WeChat order response. PayWeixin reads its prepayId
	 * on a worker thread after that.
	 */
	private PayReq req = new PayReq();
	private IWXAPI msgApi;
	/**
	 * Either "ali" or "wx". The pay button sends wxpayorder only for "wx"; any other value falls
	 * back to the Alipay payorder request.
	 */
	private String paytype = "ali";
	/**
	 * Listens for the WXPAY_FINISH broadcast. It is registered in onCreate and unregistered in
	 * onDestroy, so those two calls must stay paired.
	 */
	private WxReciver wxReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		wxReciver = new WxReciver(this);
        IntentFilter filter = new IntentFilter(); 
        filter.addAction("com.tingshu.action.WXPAY_FINISH"); 
        registerReceiver(wxReciver, filter);
        
        // Assumes a logged-in user, because getCurrentUser() is dereferenced without a check.
        userId = MyApplication.getInstance().getCurrentUser().getUserid();

		TextView tv_title = (TextView) findViewById(R.id.title_text);
		tv_title.setText("会员充值");
		LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
		title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initViews();
		setEvents();
		// Created on the main thread, so messages posted from worker threads are handled where
		// views may be touched. It must exist before the PayThread on the next line starts.
		myHandler = new Handler(VoicePayActivity.this);
		new PayThread(myHandler, "getpaytype").start();

	}

	private void initViews() {

		ll_prop_1 = (LinearLayout) findViewById(R.id.ll_prop_1);
		ll_prop_2 = (LinearLayout) findViewById(R.id.ll_prop_2);
		ll_prop_3 = (LinearLayout) findViewById(R.id.ll_prop_3);
		ll_prop_4 = (LinearLayout) findViewById(R.id.ll_prop_4);
		ll_prop_ali = (LinearLayout) findViewById(R.id.ll_prop_ali);
		ll_prop_wx = (LinearLayout) findViewById(R.id.ll_prop_wx);

		tv_prop_price_1 = (TextView) findViewById(R.id.prop_price_1);
		tv_prop_price_2 = (TextView) findViewById(R.id.prop_price_2);
		tv_prop_price_3 = (TextView) findViewById(R.id.prop_price_3);
		tv_prop_price_4 = (TextView) findViewById(R.id.prop_price_4);
		// Tier 4 is the starting selection until a row is tapped.
		this.propPrice = tv_prop_price_4.getText().toString().replace("元", "");

		iv_radio_selected_1 = (ImageView) findViewById(R.id.radio_selected_1);
		iv_radio_selected_2 = (ImageView) findViewById(R.id.radio_selected_2);
		iv_radio_selected_3 = (ImageView) findViewById(R.id.radio_selected_3);
		iv_radio_selected_4 = (ImageView) findViewById(R.id.radio_selected_4);
		iv_radio_selected_ali = (ImageView) findViewById(R.id.radio_selected_ali);
		iv_radio_selected_wx = (ImageView) findViewById(R.id.radio_selected_wx);
		btn_pay = (Button) findViewById(R.id.btn_prop_pay);
	}

	private void setEvents() {
		ll_prop_1.setOnClickListener(this);
		ll_prop_2.setOnClickListener(this);
		ll_prop_3.setOnClickListener(this);
		ll_prop_4.setOnClickListener(this);

		ll_prop_ali.setOnClickListener(this);
		ll_prop_wx.setOnClickListener(this);

		btn_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_prop_1:
			// Each tier case takes its price from its own label and shows only its own radio mark,
			// so exactly one of the four marks stays visible.
			this.propPrice = tv_prop_price_1.getText().toString().replace("元", "");

			iv_radio_selected_1.setVisibility(View.VISIBLE);
			iv_radio_selected_2.setVisibility(View.INVISIBLE);
			iv_radio_selected_3.setVisibility(View.INVISIBLE);
			iv_radio_selected_4.setVisibility(View.INVISIBLE);
			break;
		case R.id.ll_prop_2:
			this.propPrice = tv_prop_price_2.getText().toString().replace("元", "");

			iv_radio_selected_1.setVisibility(View.INVISIBLE);
			iv_radio_selected_2.setVisibility(View.VISIBLE);
			iv_radio_selected_3.setVisibility(View.INVISIBLE);
			iv_radio_selected_4.setVisibility(View.INVISIBLE);
			break;
		case R.id.ll_prop_3:
			this.propPrice = tv_prop_price_3.getText().toString().replace("元", "");

			iv_radio_selected_1.setVisibility(View.INVISIBLE);
			iv_radio_selected_2.setVisibility(View.INVISIBLE);
			iv_radio_selected_3.setVisibility(View.VISIBLE);
			iv_radio_selected_4.setVisibility(View.INVISIBLE);
			break;
		case R.id.ll_prop_4:
			this.propPrice = tv_prop_price_4.getText().toString().replace("元", "");

			iv_radio_selected_1.setVisibility(View.INVISIBLE);
			iv_radio_selected_2.setVisibility(View.INVISIBLE);
			iv_radio_selected_3.setVisibility(View.INVISIBLE);
			iv_radio_selected_4.setVisibility(View.VISIBLE);
			break;

		case R.id.ll_prop_ali:
			// The payment-method rows toggle between two marks and set paytype to match.
			iv_radio_selected_ali.setVisibility(View.VISIBLE);
			iv_radio_selected_wx.setVisibility(View.INVISIBLE);
			paytype = "ali";
			break;
		case R.id.ll_prop_wx:
			iv_radio_selected_ali.setVisibility(View.INVISIBLE);
			iv_radio_selected_wx.setVisibility(View.VISIBLE);
			paytype = "wx";
			break;
		case R.id.btn_prop_pay:

			// 开始支付
			if (paytype.equals("wx")) {
				// Both branches pass the same userId and propPrice; only the request name differs.
				new PayThread(myHandler, "wxpayorder", userId, propPrice).start();
			} else {
				new PayThread(myHandler, "payorder", userId, propPrice).start();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// 取消广播注册 
        unregisterReceiver(wxReciver);
		super.onDestroy();
	}

	/**
	 * Registers the app id on the calling thread, then calls Pay on a new thread with the prepayId
	 * set by the message-3 branch. The final local lets the Runnable reach payManager.
	 */
	private void PayWeixin() {
		final WeixinPay payManager = new WeixinPay();
		payManager.RegisterApp(this, KeyLibs.weixin_appId);

		System.out.println(">>>>>>>>注册appId>>");
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				payManager.Pay(null, null, req.prepayId);
			}
		}).start();

	}

	// 组装out_trade_no
	private String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key
				+ r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * Code 0 starts the payresult request for the current userId and propPrice. Any other code
	 * only shows a failure toast, so no membership update is requested.
	 */
	public void wxfinish(int resp) {
		if (resp == 0) {
			System.out.println(">>>>>>>>>>>>>" + resp);
			new PayThread(myHandler, "payresult", userId, propPrice).start();
		} else {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each block below tests a different msg.what, so at most one runs per message. Returning
	 * false lets Handler also run its own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		if (msg.what == 0) {
			String json = WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				String state = WebTools
						.show(JsonUtil.getJsonValue(json, "status"));
				if (state.equals("200")) {

					// newpaytime must hold at least four comma-separated values, since indexes 0
					// to 3 are read. For example, "20,40,70,100" sets the labels to 20元, 40元, 70元
					// and 100元.
					paytime = JsonUtil.getJsonValue(json, "newpaytime").split(
							",");

					tv_prop_price_1.setText(paytime[0] + "元");
					tv_prop_price_2.setText(paytime[1] + "元");
					tv_prop_price_3.setText(paytime[2] + "元");
					tv_prop_price_4.setText(paytime[3] + "元");

				}
			} else {
				Toast.makeText(this, "获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
			}
		}

		// A confirmed payment marks the cached user with state "1" and the server's finishtime. It
		// then broadcasts PAY_CHANGE so other screens can refresh.
		if (msg.what == 1) {
			String json = WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				String state = WebTools
						.show(JsonUtil.getJsonValue(json, "status"));
				if (state.equals("200")) {
					String finishtime = WebTools.show(JsonUtil.getJsonValue(
							json, "finishtime"));
					MyApplication.getInstance().getCurrentUser().setState("1");
					MyApplication.getInstance().getCurrentUser()
							.setFinishtime(finishtime);
					Toast.makeText(getApplicationContext(), "充值成功！您的会员到期日期为"+ finishtime, Toast.LENGTH_LONG).show();
					
					Intent intent = new Intent("com.tingshu.action.PAY_CHANGE");
					sendBroadcast(intent);

				} else {
					// A non-200 status here still tells the user the charge went through; only the
					// user status update is reported as failed.
					Toast.makeText(this, "充值成功！更新用户状态错误，请联系客服！",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
			}
		}

		if (msg.what == 2) {
			String json = WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				String state = WebTools
						.show(JsonUtil.getJsonValue(json, "status"));
				if (state.equals("200")) {

					final String payinfo = WebTools.show(JsonUtil
							.getJsonValue(json, "payinfo"));
					// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread.
					// The raw result string is posted back as message 10 for handling on the main
					// thread.
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							PayTask alipay = new PayTask(VoicePayActivity.this);
							String result = alipay.pay(payinfo, true);

							Message msg = new Message();
							msg.what = 10;
							msg.obj = result;
							myHandler.sendMessage(msg);
						}
					};

					Thread payThread = new Thread(payRunnable);
					payThread.start();
				} else {
					Toast.makeText(this, "获取服务器数据出现错误！", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, "获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
			}
		}

		if (msg.what == 3) {

			String json = WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				String state = WebTools
						.show(JsonUtil.getJsonValue(json, "status"));
				if (state.equals("200")) {

					// All seven PayReq fields are copied from the JSON response before PayWeixin
					// is called.
					req.appId = WebTools.show(JsonUtil.getJsonValue(json,
							"appId"));
					req.partnerId = WebTools.show(JsonUtil.getJsonValue(json,
							"partnerId"));
					req.prepayId = WebTools.show(JsonUtil.getJsonValue(json,
							"prepayId"));
					req.packageValue = WebTools.show(JsonUtil.getJsonValue(json,
							"packageValue"));
					req.nonceStr = WebTools.show(JsonUtil.getJsonValue(json,
							"nonceStr"));
					req.timeStamp = WebTools.show(JsonUtil.getJsonValue(json,
							"timeStamp"));
					req.sign = WebTools.show(JsonUtil.getJsonValue(json, "sign"));
					
					PayWeixin();

				} else {
					Toast.makeText(this, "获取服务器数据出现错误！", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, "获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
			}

		}

		if (msg.what == 10) {

			// The cast relies on the Alipay runnable above being the sender of what 10, with a
			// String in obj.
			PayResult payResult = new PayResult((String) msg.obj);

			// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
			payResult.getResult();

			String resultStatus = payResult.getResultStatus();

			System.out.println(">>>>>>>" + resultStatus);
			// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
			if (TextUtils.equals(resultStatus, "9000")) {
				// A successful Alipay result takes the same payresult path as a successful WeChat
				// callback in wxfinish.
				new PayThread(myHandler, "payresult", userId, propPrice).start();
			} else {
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}

		return false;
	}
}
