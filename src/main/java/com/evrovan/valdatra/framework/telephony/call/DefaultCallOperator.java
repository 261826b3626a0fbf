/*
 * Works the phone through Android's TelephonyManager, TelecomManager and AudioManager, using the
 * Context from ServiceLocator. To hang up, it silences the ringer, ends the call, then puts back
 * the ringer mode it saved. listenPhoneState registers the factory's two listeners for call-state
 * events. When no TelephonyManager is obtained, isAvailable and hasSim return false,
 * listenPhoneState does nothing, and ending a call depends only on TelecomManager.
 */
package com.evrovan.valdatra.framework.telephony.call;

import android.content.Context;
import android.media.AudioManager;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.NotificationReflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 默认电话操作.
 */
public class DefaultCallOperator implements CallOperator {
	//fields
	/** 上下文 */
	protected Context context = ServiceLocator.getInstance().getContext();
	/** 电话管理器 */
	protected TelephonyManager telephonyManager;
	/** 声音管理器 */
	private AudioManager audioManager;
	/** 状态保存 */
	private int ringerMode;
	/**
	 * True when the ringer mode at the last load was silent or vibrate. In that case silenceRinger
	 * and restoreRinger both leave the ringer alone.
	 */
	private boolean ringerSilenced;

	@Override
	public boolean hasSim(int slotId){
		// Returns false when no TelephonyManager was obtained.
		return telephonyManager!=null&&telephonyManager.hasIccCard();
	}
	
	//constructors
	/**
	 * 构造默认电话处理.
	 */
	public DefaultCallOperator() {
		Object tm = context.getSystemService(Context.TELEPHONY_SERVICE);
		// The instanceof test also turns a null service into null, and isAvailable reports that
		// null.
		telephonyManager = (tm instanceof TelephonyManager ?(TelephonyManager)tm : null);
		loadRingerState();
	}
	
	//public methods
	private void loadRingerState() {
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if(audioManager != null) {
			ringerMode = audioManager.getRingerMode();
			// Example: in vibrate mode ringerSilenced becomes true, so hanging up neither forces
			// silent mode nor writes the mode back.
			ringerSilenced = (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE);
		}
	}
	/**
	 * 返回电话管理器.
	 * @return 电话管理器
	 */
	public TelephonyManager getTelephonyManager() {
		return telephonyManager;
	}

	private void silenceRinger() {
		// Reloads the state first, so the saved ringerMode is the mode in effect just before the
		// hang-up. restoreRinger writes back that saved mode.
		loadRingerState();
		if(!ringerSilenced && audioManager != null) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	}
	
	private void restoreRinger() {
		// Restores only when silenceRinger actually changed the mode, which happens when the mode
		// was neither silent nor vibrate.
		if(!ringerSilenced && audioManager != null) {
			audioManager.setRingerMode(ringerMode);
		}
	}
	
	/**
	 * Ends the call through TelecomManager (ITelephony has no endCall on current Android), else
	 * endCall on TelephonyManager by reflection. Any exception is printed and swallowed, so hangUp
	 * still restores the ringer.
	 */
	protected void endCall() {
		try {
			TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			if(telecomManager != null) {
				telecomManager.endCall();
			} else {
                if (telephonyManager != null) {
                    NotificationReflect.invoke(telephonyManager, "endCall", null, new Object[0]);
                }
			}
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
	}
	
	@Override
	public void hangUp() {
		// restoreRinger depends on the mode and flag that silenceRinger saved, so these three
		// steps must stay in this order.
		silenceRinger();
		endCall();
		restoreRinger();
	}
	
	protected ITelephony getTelephonyService() {
		ITelephony itelephony = null;
		
		if(telephonyManager != null) {
			try {
				// getITelephony is looked up by name, and setAccessible lets the method be called
				// even though it is not public. Any reflection failure is printed and null is
				// returned.
				Method method = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[])null);
				method.setAccessible(true);
				itelephony = (ITelephony)method.invoke(telephonyManager, (Object[])null);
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
		return itelephony;
	}
	
	@Override
	public void listenPhoneState(TelephonyFactory tFactory) {
		if(telephonyManager != null && tFactory != null) {
			// Each listener is first cleared with LISTEN_NONE and then registered for call-state
			// changes only. A repeated call therefore leaves each listener with just that one
			// event.
			telephonyManager.listen(tFactory.getPrimaryListener(), PhoneStateListener.LISTEN_NONE);
			telephonyManager.listen(tFactory.getSecondaryListener(), PhoneStateListener.LISTEN_NONE);
			telephonyManager.listen(tFactory.getPrimaryListener(), PhoneStateListener.LISTEN_CALL_STATE);
			telephonyManager.listen(tFactory.getSecondaryListener(), PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	@Override
	public boolean isAvailable() {
		return (telephonyManager != null);
	}
}
