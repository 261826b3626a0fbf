package com.evrovan.valdatra.app.pay.wxpay;

/** Callbacks of a WeChat Pay request. */
public class WxPayCallback {

	public interface PayResultListener {
		/** Whether the payment request reached WeChat; the payment's own outcome is broadcast later. */
		void onResult(boolean result);
	}
}
