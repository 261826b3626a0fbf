package com.evrovan.valdatra.framework.telephony.call;

/**
 * A listener that can also carry a name, given through setName.
 */
public interface TelephonyEventListener extends TelephonyListener {
	/**
	 * 设置命名.
	 * @param key 命名
	 */
	public void setName(String key);
}
