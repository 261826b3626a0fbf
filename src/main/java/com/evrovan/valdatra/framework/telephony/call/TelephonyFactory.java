package com.evrovan.valdatra.framework.telephony.call;

/**
 * 电话监听提供者接口.
 */
public interface TelephonyFactory {
	/**
	 * 首要监听.
	 * @return 电话监听
	 */
	TelephonyState getPrimaryListener();

	/**
	 * 第二监听.
	 * @return 电话监听
	 */
	TelephonyState getSecondaryListener();
}
