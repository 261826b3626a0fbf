package com.evrovan.valdatra.framework.telephony.call;

/**
 * 电话监听状态接口
 */
public interface TelephonyListener {
	/**
	 * 设置状态标记.
	 * @param stateHolder 状态标记
	 */
	void setStateHolder(StateHolder stateHolder);
	/**
	 * 设置标题.
	 * @param cap 标题
	 */
	void setCaption(String cap);
	/**
	 * 设置副标题.
	 * @param subt 副标题
	 */
    void setSubtitle(String subt);
    /**
     * 获取超时值，用于排序.
     * @return 超时值
     */
    int getTimeoutMs();
    /**
     * 获取监听状态.
     * @return 监听状态
     */
    int getListenerState();
}
