package com.evrovan.valdatra.dualcard;

import android.content.Context;
import android.telephony.PhoneStateListener;

import com.android.internal.telephony.ITelephony;
import com.evrovan.valdatra.framework.telephony.call.TelephonyFactory;
import com.evrovan.valdatra.framework.telephony.call.TelephonyState;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Dual SIM support through MSimTelephonyManager subscriptions.
 */
public class DualCardHelper extends DualCardOperator {
	/**
	 * Looked up by getListenMethod and cached once found.
	 */
	private Method listenMethod;
	private Method endCallMethod;

	private Object telephonyObject;

	/**
	 * Static. Holds the subscriber ids for slots 0 and 1, rebuilt on every registerSlotListeners
	 * call and read by getSubscriberIdForSlot.
	 */
	private static ArrayList<String> slotSubscriberIds;

	private List<PhoneStateListener> listeners = new ArrayList<PhoneStateListener>();

	/**
	 * True only when silenceRinger found both endDulCall and the MultiSIMUtils default object.
	 * endCall then takes that path.
	 */
	private boolean loadRingerState() {
	    return endCallMethod != null && telephonyObject != null;
	}

	 @Override
	public boolean hasSim(int index) {
		 // hasIccCard is called with the slot index. A non-Boolean result gives false.
		 Object obj = invokeReflective(telephonyManager, "hasIccCard", new Class[]{ int.class},new Object[] { index });
		 return obj instanceof Boolean?(Boolean)obj:false;
	 }
	 
	/**
	 * Resolves MultiSIMUtils.getDefault(context) and its endDulCall method, printing any failure.
	 * endCallMethod is assigned before getDefault runs, so it can be set while telephonyObject
	 * stays null; loadRingerState rejects that case.
	 */
	private void silenceRinger() {
	    try {
	        Class<?> multiSIMUtilsClass = Class
	                .forName("android.provider.MultiSIMUtils");
	        Method getDefaultMethod = multiSIMUtilsClass.getMethod("getDefault",
	                new Class[] { Context.class });
	        endCallMethod = multiSIMUtilsClass
		     .getMethod("endDulCall");
	        telephonyObject = getDefaultMethod.invoke(multiSIMUtilsClass,
	                new Object[] { context });
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    } catch (SecurityException e) {
	        e.printStackTrace();
	    } catch (NoSuchMethodException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (InvocationTargetException e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Invokes endDulCall on the MultiSIMUtils object. Call only after loadRingerState returns
	 * true, since both fields may be null.
	 */
	private void restoreRinger() {
	    try {
	        endCallMethod.invoke(telephonyObject, new Object[] {});
	    } catch (SecurityException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (InvocationTargetException e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Calls MSimTelephonyManager.getSubscriberId(slot) on telephonyManager. Returns null if the
	 * class or method is missing, the call fails, or it yields null.
	 */
	public String querySubscriberId(int slotId) {
	    String subscriberId = null;

	    try {

	        Class<?> MSimTelephonyManagerClass = Class
		     .forName("android.telephony.MSimTelephonyManager");
	        Method getSubscriberIdMethod = MSimTelephonyManagerClass
		     .getDeclaredMethod("getSubscriberId", new Class[] { Integer.TYPE });
	       

	        Object result = getSubscriberIdMethod.invoke(telephonyManager,
		     new Object[] { Integer.valueOf(slotId) });

	        if (result != null) {
	     		subscriberId = result.toString();
	        }
	    } catch (SecurityException e) {
	        e.printStackTrace();
	    } catch (NoSuchMethodException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (InvocationTargetException e) {
	        e.printStackTrace();
	    } catch (ClassNotFoundException e) {
		        e.printStackTrace();
		    }
	    return subscriberId;
	}

	@Override
	protected void endCall() {

	    // Prefers endDulCall. Otherwise ends through ITelephony, and does nothing if that service
	    // is null.
	    if (loadRingerState()) {
		restoreRinger();
	    }else {
			ITelephony telephony = getTelephonyService();
			if (telephony != null) super.endCall();
	    }
	    
	}

	@Override
	public boolean isAvailable() {
		// Requires the multi-SIM flag, exactly two phones, and a telephony manager.
		return isMultiSimEnabled(context) && telephonyManager != null;
	}
	
	/**
	 * Looked up on the runtime class of telephonyManager. If the lookup fails, the field stays
	 * null and the lookup is retried on the next call.
	 */
	private Method getListenMethod(){
		if(listenMethod == null){
	        Class<?> localClass = telephonyManager.getClass();
	        Class<?>[] methodParameters = new Class[] {
	                PhoneStateListener.class, Integer.TYPE };
	        try {
	            listenMethod = localClass.getMethod("listen", methodParameters);
	        } catch (NoSuchMethodException e) {
	            e.printStackTrace();
	        }
	}
		return listenMethod;
	}

	/**
	 * The list is cleared even when listen cannot be found, so those listeners are no longer
	 * tracked.
	 */
	private void unregisterListeners() {
	    Method method=getListenMethod();
	    if ( method!= null) {
	        for (PhoneStateListener psl : listeners) {
	            Object[] values = new Object[] { psl, Integer.valueOf(PhoneStateListener.LISTEN_NONE) };
	            try {
	        	method.invoke(telephonyManager, values );
	            } catch (Exception e) {
	        	e.printStackTrace();
	            }
	        }
	    }
	    listeners.clear();
	}

	private void registerSlotListeners(
	     PhoneStateListener to1stSlotListener,
	     PhoneStateListener to2ndSlotListener) {

	    try {
	        // Slots are assigned through the hidden mSubscription field. If the field is missing,
	        // nothing is registered and the ids are not refreshed.
	        Field fInt = PhoneStateListener.class.getDeclaredField("mSubscription");
	        fInt.setAccessible(true);
	        fInt.set(to1stSlotListener, 0); // slot 0
	        fInt.set(to2ndSlotListener, 1); // slot 1
	      
	        Method method=getListenMethod();
	        if ( method!= null) {
	        	Object[] values = new Object[] { to1stSlotListener,
	                                             Integer.valueOf(33) };
	        	method.invoke(telephonyManager, values
	                             );
	        	listeners.add(to1stSlotListener);
	        	// slot 1
	        	values = new Object[] { to2ndSlotListener,
	                                             Integer.valueOf(33) };
	        	method.invoke(telephonyManager, values );
	        	listeners.add(to2ndSlotListener);
	        }
	        // Ids and the endDulCall lookup are refreshed on each call, so the two calls from
	        // listenPhoneState both repeat them.
	        slotSubscriberIds = new ArrayList<String>();
	        slotSubscriberIds.add(querySubscriberId(0));
	        slotSubscriberIds.add(querySubscriberId(1));
	        silenceRinger();
	    } catch (SecurityException e) {
	        e.printStackTrace();
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (InvocationTargetException e) {
	        e.printStackTrace();
	    }

	}

	@Override
	public void listenPhoneState(TelephonyFactory factory) {
		if ((telephonyManager == null) || (factory == null)) {
		    return;
		}
		// Listeners from the previous call are removed before new ones are added.
		unregisterListeners();

		try {
		    	// The factory's states are marked ringing and go to slot 0. A fresh factory
		    	// instance, marked off hook, supplies the slot 1 listeners. If instantiation
		    	// fails, no listeners are left registered.
		    	TelephonyState to1stSlotListener = factory.getPrimaryListener();
		         to1stSlotListener.markEnded();
		         to1stSlotListener.markRinging();
		         
		    	  TelephonyState to2ndSlotListener = factory.getSecondaryListener();
		    	  to2ndSlotListener.markEnded();
		    	  to2ndSlotListener.markRinging();
		    	  
		    	 TelephonyFactory cFactory  = (TelephonyFactory)factory.getClass().newInstance();
		    	 TelephonyState cFirstSlotState = cFactory.getPrimaryListener();
		    	 cFirstSlotState.markEnded();/* 复制一组监听，标记为摘机状态 */
		    	 cFirstSlotState.markOffHook();
		    	 
		    	 TelephonyState cSecondSlotState = cFactory.getSecondaryListener();
		    	 cSecondSlotState.markEnded();
		    	 cSecondSlotState.markOffHook();

		         registerSlotListeners(to1stSlotListener, cFirstSlotState);
		         registerSlotListeners(to2ndSlotListener, cSecondSlotState);
		} catch (IllegalAccessException e) {
		         e.printStackTrace();
		} catch (InstantiationException e) {
		         e.printStackTrace();
		}
	}

	/**
	 * Needs both the TelephonyManager.isMultiSimEnabled flag and a phone count of exactly 2. Any
	 * reflection failure gives false.
	 */
	private boolean isMultiSimEnabled(Context context) {

	    int phoner_number = getPhoneCount();
	    boolean dual = false;
	    try {
	        
	        Class<?> telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");
	        
	        Object obj_telephonyManager = telephonyManagerClass.getMethod("getDefault").invoke(null);
	         dual = (Boolean) telephonyManagerClass.getMethod("isMultiSimEnabled").invoke(obj_telephonyManager);
	        if (dual && (phoner_number==2)) {
	            return true;
	        }
	        else{
	            return false;
	        }
	    } catch (Exception e) {

	    }

	    return false;
	}

	/**
	 * Returns 0 when MSimTelephonyManager or its getPhoneCount cannot be reached.
	 */
	private int getPhoneCount(){

	    int phoneCount=0;
	    try {
	        
	        Class<?> MsimTelephonyManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
	        
                Object obj_telephonyManager = MsimTelephonyManagerClass.getMethod("getDefault").invoke(null);
	        phoneCount = (Integer) MsimTelephonyManagerClass.getMethod("getPhoneCount").invoke(obj_telephonyManager);

	       
	    } catch (Exception e) {

	    }
	    
	    return phoneCount;
	}


	/**
	 * Null before the first registration, or for a slot beyond the recorded ids.
	 */
	public static String getSubscriberIdForSlot(int slot)
	{
	    if(slotSubscriberIds != null && slotSubscriberIds.size() >= slot + 1)
	    {
	        return slotSubscriberIds.get(slot);
	    }
	    else
	    {
	        return null;
	    }
	}
	
}
