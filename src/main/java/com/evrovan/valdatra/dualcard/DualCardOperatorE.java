package com.evrovan.valdatra.dualcard;

import android.telephony.PhoneStateListener;

import com.android.internal.telephony.ITelephony;
import com.motorola.telephony.SecondaryPhoneStateListener;
import com.motorola.telephony.SecondaryTelephonyManager;
import com.evrovan.valdatra.framework.telephony.call.TelephonyFactory;
import com.evrovan.valdatra.framework.telephony.call.TelephonyState;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Dual SIM support through the Motorola SecondaryTelephonyManager.
 */
public class DualCardOperatorE extends DualCardOperator {

	private SecondaryTelephonyManager secondaryTelephony;
	
	/**
	 * Records slot 0 before forwarding each call-state change, so endCall picks the matching
	 * telephony service.
	 */
	class PrimarySlotListener extends PhoneStateListener {

		private PhoneStateListener wrapped;
		
		public PrimarySlotListener(PhoneStateListener monitor) {
			this.wrapped = monitor;
		}
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			currentSlot = 0;
			wrapped.onCallStateChanged(state,incomingNumber);
		}
		
	}
	
	/**
	 * Same as PrimarySlotListener for the secondary manager, recording slot 1.
	 */
	class SecondarySlotListener extends SecondaryPhoneStateListener {

		private PhoneStateListener wrapped;
		
		public SecondarySlotListener(PhoneStateListener monitor) {
			this.wrapped = monitor;
		}
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			currentSlot = 1;
			wrapped.onCallStateChanged(state,incomingNumber);
		}
	}
	
	/**
	 * Last slot that reported a call-state change. Starts at 0.
	 */
	private int currentSlot = 0;
	private List<PhoneStateListener> primaryListeners = new ArrayList<PhoneStateListener>();
	private List<SecondaryPhoneStateListener> secondaryListeners = new ArrayList<SecondaryPhoneStateListener>();
	
	@Override
	public boolean isAvailable() {
		// Caches the "phone2" service only when it is a SecondaryTelephonyManager. The secondary
		// side of listenPhoneState and getTelephonyService stays inactive until this has
		// succeeded.
		Object obj = context.getSystemService("phone2");
		boolean ret = false;
		if (obj instanceof SecondaryTelephonyManager) {
			secondaryTelephony = (SecondaryTelephonyManager) obj;
			ret = true;
		}
		return ret;
	}

	@Override
	public void listenPhoneState(TelephonyFactory factory) {
		// Old wrappers are removed with mask 0 first. Factory states are marked ringing and listen
		// on the primary manager. A copy from createEmptyState, marked off hook, listens on the
		// secondary manager.
		if (telephonyManager != null) {
			for (PhoneStateListener listener : primaryListeners) {
				telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
			}
			
			primaryListeners.clear();
			
			TelephonyState primaryState = factory.getPrimaryListener();
			primaryState.markEnded();
			primaryState.markRinging();

			TelephonyState secondaryState = factory.getSecondaryListener();
			secondaryState.markEnded();
			secondaryState.markRinging();

			PrimarySlotListener primaryStateListener = new PrimarySlotListener(primaryState);
			telephonyManager.listen(primaryStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			primaryListeners.add(primaryStateListener);
			PrimarySlotListener secondaryStateListener = new PrimarySlotListener(secondaryState);
			telephonyManager.listen(secondaryStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			primaryListeners.add(secondaryStateListener);
		}

		if (secondaryTelephony != null) {
			for (SecondaryPhoneStateListener listener : secondaryListeners) {
				secondaryTelephony.listen(listener, PhoneStateListener.LISTEN_NONE);
			}
			secondaryListeners.clear();
			
			TelephonyFactory copyFactory = createEmptyState(factory);
			TelephonyState copyPrimaryState = copyFactory.getPrimaryListener();
			copyPrimaryState.markEnded();
			copyPrimaryState.markOffHook();

			TelephonyState copySecondaryState = copyFactory.getSecondaryListener();
			copySecondaryState.markEnded();
			copySecondaryState.markOffHook();

			SecondarySlotListener secondaryListener = new SecondarySlotListener(copyPrimaryState);
			secondaryTelephony.listen(secondaryListener, PhoneStateListener.LISTEN_CALL_STATE);
			secondaryListeners.add(secondaryListener);

			secondaryListener = new SecondarySlotListener(copySecondaryState);
			secondaryTelephony.listen(secondaryListener, PhoneStateListener.LISTEN_CALL_STATE);
			secondaryListeners.add(secondaryListener);
		}
	}

	@Override
	public boolean hasSim(int index) {
		// Slot 0 needs a SIM and a phone type for which isDualSlot holds. Slot 1 always reports
		// true, and other indexes report false.
		if  (index == 0){
			try {
				return telephonyManager.hasIccCard() && isDualSlot(telephonyManager.getPhoneType());
			} catch (Exception exception){exception.printStackTrace();}
		}else if(index == 1){
			return true;
		}
		return false;
	}

	/**
	 * Gets the secondary manager's ITelephony through its non-public getITelephony. Null when no
	 * secondary manager was found or the reflective call fails.
	 */
	@Override
	protected ITelephony getTelephonyService() {
		ITelephony telephonsService = null;
		if(secondaryTelephony != null){
			Method localMethod = null;
			try {
				localMethod = SecondaryTelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
				localMethod.setAccessible(true);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			try {
				telephonsService = (ITelephony) localMethod.invoke(secondaryTelephony, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return telephonsService;
	}
	
	@Override
	protected void endCall() {
		// Slot 0 needs the inherited service, and any other slot the secondary one; TelecomManager
		// then ends the call.
		ITelephony telephonService =currentSlot == 0? super.getTelephonyService() : getTelephonyService();
		if(telephonService != null) super.endCall();
	}
}
