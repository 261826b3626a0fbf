/*
 * A PhoneStateListener that owns its own StateHolder and records call progress in it: 1 for
 * ringing, 2 for off-hook, and a separate done flag. Code reading the progress gets it through
 * getStateHolder.
 */
package com.evrovan.valdatra.framework.telephony.call;

import android.telephony.PhoneStateListener;

/**
 * 电话状态
 */
public class TelephonyState extends PhoneStateListener {
	//fields
	private StateHolder stateHolder = new StateHolder();
	
	//public methods
	/**
	 * 标记处理完毕.
	 */
	public void markEnded() {
		this.stateHolder.markDone();
	}
	/**
	 * 标记为状态1.
	 */
	public void markRinging() {
		stateHolder.setStatus(1);
	}
	/**
	 * 标记为状态2.
	 */
	public void markOffHook() {
		stateHolder.setStatus(2);
	}
	/**
	 * 返回电话监听标记.
	 * @return 电话监听标记
	 */
	public StateHolder getStateHolder() {
		return this.stateHolder;
	}
}
