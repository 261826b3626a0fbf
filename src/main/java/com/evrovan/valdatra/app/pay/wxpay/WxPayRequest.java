package com.evrovan.valdatra.app.pay.wxpay;

import com.evrovan.valdatra.app.pay.wxpay.WxPayCallback.PayResultListener;

/**
 * Stand-in for the WeChat Pay request (a payment service, not rebuilt): the request never reaches
 * WeChat, so every order stays unpaid and the listener hears that the request failed.
 */
public class WxPayRequest {

	public void requestPay(String credit, String orderId, String total, String sessionToken, String title,
			String payType, String notifyUrl, String returnUrl, String phoneNumber, PayResultListener listener) {
		if (listener != null) {
			listener.onResult(false);
		}
	}
}
