package com.motorola.telephony;

import android.telephony.PhoneStateListener;

/**
 * Stand-in for the listener of the second SIM on Motorola dual-SIM phones (their
 * SecondaryTelephonyManager hands it the second radio's call states). Other phones have no such
 * service, so nothing calls it there.
 */
public class SecondaryPhoneStateListener extends PhoneStateListener {
}
