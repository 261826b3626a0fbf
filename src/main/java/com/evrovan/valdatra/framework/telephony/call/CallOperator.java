package com.evrovan.valdatra.framework.telephony.call;

/**
 * 电话服务接口.
 */
public interface CallOperator {
	/**
	 * 挂断电话.
	 */
    void hangUp();

	/**
	 * 判断电话服务是否可用.
	 * @return 是否可用
	 */
	boolean isAvailable();

	/**
	 * 开始监听电话状态.
	 * @param tFactory 电话监听工厂
	 */
	void listenPhoneState(TelephonyFactory tFactory);

	/**
	 * Reports whether a SIM card is present for the given slot.
	 */
	boolean hasSim(int slotId);

}
