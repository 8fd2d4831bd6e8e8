/*
 * Starts a WeChat payment for a prepay id obtained elsewhere. RegisterApp must run first, since
 * Pay sends through the api object it creates. Pay fills the request from KeyLibs and signs it
 * here.
 */
package com.galmedex.mkl.wxpay;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * 微信支付: 注册应用, 按预支付单发起支付
 */
public class WeixinPay {
	private IWXAPI api;

	public void RegisterApp(Context context, String appId) {
		api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(appId);
	}

	public void Pay(String body, String price, String prepayId) {
		PayReq req = new PayReq();
		req.appId = KeyLibs.weixin_appId;
		req.partnerId = KeyLibs.weixin_partnerId;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// The signed text joins the six request fields as key=value pairs in alphabetical key
		// order and appends the API key last.
		req.sign = md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + KeyLibs.weixin_apiKey);
		api.sendReq(req);
	}

	/**
	 * Returns uppercase hex, two digits per byte: %02X adds 256 to a negative byte, so -1 becomes
	 * "FF" and 15 becomes "0F". On any error the sign is "".
	 */
	private String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
