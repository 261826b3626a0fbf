package com.evrovan.valdatra.dualcard;

import com.evrovan.valdatra.core.util.NotificationReflect;
import com.evrovan.valdatra.framework.telephony.call.DefaultCallOperator;
import com.evrovan.valdatra.framework.telephony.call.TelephonyFactory;

public class DualCardOperator extends DefaultCallOperator {
	
	/**
	 * Subclasses treat any non-Boolean result of this call as false.
	 */
	protected Object invokeReflective(Object obj, String methodName, Class[] paramsClass, Object[] params) {
		return NotificationReflect.invokeMethod(obj, methodName, paramsClass, params);
	}
	
	protected boolean isDualSlot(int num) {
		return 2 == num;
	}
	
	/**
	 * Returns a fresh instance of the factory's own class. Returns null when state is null or the
	 * class cannot be created through a no-argument constructor.
	 */
	protected TelephonyFactory createEmptyState(TelephonyFactory state) {
		TelephonyFactory ret = null;
		try {
			ret = state==null?null:(TelephonyFactory)state.getClass().newInstance();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
}
