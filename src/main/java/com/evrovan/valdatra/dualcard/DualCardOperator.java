package com.evrovan.valdatra.dualcard;

import com.evrovan.valdatra.core.util.NotificationReflect;
import com.evrovan.valdatra.framework.telephony.call.DefaultCallOperator;
import com.evrovan.valdatra.framework.telephony.call.TelephonyFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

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
	 * Returns a fresh instance of the factory's own class, through its no-argument constructor even
	 * where that class or constructor is not public. Returns null when state is null or the class
	 * has no such constructor.
	 */
	protected TelephonyFactory createEmptyState(TelephonyFactory state) {
		TelephonyFactory ret = null;
		try {
			Constructor<?> constructor = state==null?null:state.getClass().getDeclaredConstructor();
			if (constructor != null) {
				constructor.setAccessible(true);
				ret = (TelephonyFactory)constructor.newInstance();
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
}
