/*
 * Android Handler subclass constructed with a SecondaryPhoneStateListener; it adds no behavior of
 * its own.
 */
package com.motorola.telephony;

import android.os.Handler;

public class PhoneStateHandler extends Handler {
    public PhoneStateHandler(SecondaryPhoneStateListener listener) {

    }
}
