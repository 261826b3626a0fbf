/*
 * Lets callers add plain and named listeners and read each group back as an array.
 */
package com.evrovan.valdatra.framework.telephony.call;

public interface TelephonyHost {
	void addNamedItem(TelephonyEventListener item);
    TelephonyEventListener[] getNamedItems();
	void addItem(TelephonyListener item);
    TelephonyListener[] getItems();
}
