package com.motorola.telephony;

/**
 * Stand-in for the "phone2" system service of Motorola dual-SIM phones. Only that vendor's
 * system hands one out; elsewhere getSystemService("phone2") gives null and this is never made.
 */
public class SecondaryTelephonyManager {

	/** Registers the listener for the events of the mask (PhoneStateListener's LISTEN_ flags). */
	public void listen(SecondaryPhoneStateListener listener, int events) {
	}
}
