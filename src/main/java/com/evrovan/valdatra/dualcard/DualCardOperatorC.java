package com.evrovan.valdatra.dualcard;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evrovan.valdatra.framework.telephony.call.TelephonyFactory;
import com.evrovan.valdatra.framework.telephony.call.TelephonyState;

import java.util.ArrayList;
import java.util.List;

/**
 * Dual SIM support through a second TelephonyManager from the "phone2" system service.
 */
public class DualCardOperatorC extends DualCardOperator {
	private TelephonyManager secondTelephony = null;
	List<PhoneStateListener> primaryListeners = new ArrayList<PhoneStateListener>();
	List<PhoneStateListener> secondaryListeners = new ArrayList<PhoneStateListener>();
	
	/**
	 * Replaces the inherited telephonyManager with the "phone2" service. It stays null when that
	 * service is not a TelephonyManager, which makes isAvailable false.
	 */
	public DualCardOperatorC() {
		telephonyManager = null;
		try {
			Object obj = context.getSystemService("phone2");
			if (obj instanceof TelephonyManager) {
				telephonyManager = (TelephonyManager)obj;
			}
		} catch(Exception e) {e.printStackTrace();}
	}
	
	@Override
	public boolean isAvailable() {
		return telephonyManager != null;
	}

	@Override
	public boolean hasSim(int index) {
		boolean ret = false;
		try{			
			// Index 1 queries the "phone2" manager. Index 0 queries secondTelephony, which only
			// listenPhoneState sets, so before that call index 0 reports false.
			if  (index == 1){
			    	ret = telephonyManager.hasIccCard();
			}else if (index == 0){
				if (secondTelephony == null) return ret;
			    	ret= secondTelephony.hasIccCard();
			}
		} catch (Exception exception){exception.printStackTrace();}
		
		return ret;
	}

	@Override
	public void listenPhoneState(TelephonyFactory factory) {
	
		// Previous listeners are removed with mask 0 before re-registering. Both factory states
		// are reset, marked off hook, and listen on the "phone2" manager.
		if (telephonyManager != null) {
			for (PhoneStateListener listener : primaryListeners) {
				telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
			}
			primaryListeners.clear();
			TelephonyState primaryState = factory.getPrimaryListener();
			primaryState.markEnded();
			primaryState.markOffHook();
		
			TelephonyState secondaryState = factory.getSecondaryListener();
			secondaryState.markEnded();
			secondaryState.markOffHook();
			telephonyManager.listen(primaryState, PhoneStateListener.LISTEN_CALL_STATE);
			telephonyManager.listen(secondaryState, PhoneStateListener.LISTEN_CALL_STATE);
			
			primaryListeners.add(primaryState);
			primaryListeners.add(secondaryState);
		}
		{
			// The second manager comes from a plain DualCardOperator. Its listeners come from a
			// fresh factory instance marked ringing, so each state object is attached to exactly
			// one manager.
			secondTelephony  = (new DualCardOperator()).getTelephonyManager();
			if (secondTelephony != null) {
				for (PhoneStateListener listener : secondaryListeners) {
					secondTelephony.listen(listener, PhoneStateListener.LISTEN_NONE);
				}
				secondaryListeners.clear();
				
				// Failures here leave the second manager with no listeners, because its old ones
				// were already removed.
				try {
					TelephonyFactory copyFactory = (TelephonyFactory)factory.getClass().newInstance();
					
					TelephonyState copyPrimaryState = copyFactory.getPrimaryListener();
					copyPrimaryState.markEnded();
					copyPrimaryState.markRinging();
					
					TelephonyState copySecondaryState = copyFactory.getSecondaryListener();
					copySecondaryState.markEnded();
					copySecondaryState.markRinging();
					
					secondTelephony.listen(copyPrimaryState, PhoneStateListener.LISTEN_CALL_STATE);
					secondaryListeners.add(copyPrimaryState);
					secondTelephony.listen(copySecondaryState, PhoneStateListener.LISTEN_CALL_STATE);
					secondaryListeners.add(copySecondaryState);
				}  catch (InstantiationException e) { e.printStackTrace(); }
				 catch (IllegalAccessException e) { e.printStackTrace(); }
				 catch (Exception e) {}
			}
		}
	}
	
}
