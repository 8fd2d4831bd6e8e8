/*
 * The WeChat app id, partner id and API key; WeixinPay signs with the key.
 */
package com.galmedex.mkl.wxpay;

/**
 * 微信支付参数 (真实的值不在源码中, 发布时填入)
 */
public class KeyLibs {
	public static final String weixin_appId = "";
	public static final String weixin_partnerId = "";
	public static final String weixin_apiKey = "";
}
