package com.evrovan.valdatra.framework.telephony.call;

/**
 * 电话状态持有器，用于设置状态标记.
 */
public class StateHolder {
	//fields
	private boolean done;
	/**
	 * Stays 0 until setStatus; TelephonyState sets 1 for ringing and 2 for off-hook.
	 */
	private int status = 0;
	
	//public methods
	/**
	 * 标记完成.
	 */
	public void markDone() {
		this.done = true;
    }
	/**
	 * 设置电话状态.
	 * @param status 电话状态
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * 返回电话状态.
	 * @return 电话状态
	 */
	public int getStatus() {
		return this.status;
	}
}
