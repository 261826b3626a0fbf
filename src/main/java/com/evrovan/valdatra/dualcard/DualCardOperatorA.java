package com.evrovan.valdatra.dualcard;

import android.telephony.PhoneStateListener;
import android.util.Pair;

import com.evrovan.valdatra.framework.telephony.call.TelephonyFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Dual SIM support through TelephonyManager.listenGemini.
 */
public class DualCardOperatorA extends DualCardOperator {
	
	/**
	 * Assigned only by isAvailable, which must have succeeded before listenPhoneState or
	 * registerSlotListeners run.
	 */
	private Method listenGeminiMethod;
	/**
	 * Each registered listener paired with its slot, so listenPhoneState can unregister it on that
	 * same slot.
	 */
	private List<Pair<PhoneStateListener, Integer>> listenerSlots = new ArrayList<Pair<PhoneStateListener, Integer>>();
	
	@Override
	protected void endCall() {
		super.endCall();
		// After the inherited endCall, also ends the call through endCallGemini on slot 0.
		invokeReflective(getTelephonyService(), "endCallGemini", new Class[]{Integer.TYPE}, new Object[]{0});
	}
	
	/**
	 * The first listener goes on slot 0 and the second on slot 1. A listener is recorded only
	 * after its invoke succeeds, and a failure on the first skips the second.
	 */
	private void registerSlotListeners(PhoneStateListener to1stSlotListener, PhoneStateListener to2ndSlotListener) {
		try {
			listenGeminiMethod.invoke(telephonyManager, to1stSlotListener, 33, 0);
			listenerSlots.add(new Pair<PhoneStateListener, Integer>(to1stSlotListener, 0));
			listenGeminiMethod.invoke(telephonyManager, to2ndSlotListener, 33, 1);
			listenerSlots.add(new Pair<PhoneStateListener, Integer>(to2ndSlotListener, 1));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void listenPhoneState(TelephonyFactory state) {
		if (state == null) return;
		
		// Argument 1 stays 0, the events mask that unregisters each recorded listener on its own
		// slot.
		Object[] args = new Object[3];
		args[1] = 0;
		for (Pair<PhoneStateListener, Integer> pair : listenerSlots) {
			args[0] = pair.first;
			args[2] = pair.second;
			
			try {
				listenGeminiMethod.invoke(telephonyManager,args);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		listenerSlots.clear();
		
		// The factory's states are marked ringing and registered on slot 0. A fresh copy, marked
		// off hook, is registered on slot 1, so each state object serves one slot.
		state.getPrimaryListener().markRinging();
		state.getSecondaryListener().markRinging();
		
		TelephonyFactory copyState = createEmptyState(state);
		copyState.getPrimaryListener().markOffHook();copyState.getSecondaryListener().markOffHook();
		
		registerSlotListeners(state.getPrimaryListener(), copyState.getPrimaryListener());
		registerSlotListeners(state.getSecondaryListener(), copyState.getSecondaryListener());
		
	}

	@Override
	public boolean isAvailable() {
		boolean ret = false;
		try {
			listenGeminiMethod = Class.forName("android.telephony.TelephonyManager")
					.getDeclaredMethod("listenGemini", new Class[]{PhoneStateListener.class, int.class, int.class});
			
			// A missing class or method leaves this false without printing. Only unexpected
			// exceptions are printed.
			ret = listenGeminiMethod != null;
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {	e.printStackTrace();}
		return ret;
	}
}
