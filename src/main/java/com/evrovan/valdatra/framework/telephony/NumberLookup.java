/*
 * Resolves raw number text to a PhoneNumberInfo or a name.
 */
package com.evrovan.valdatra.framework.telephony;

public interface NumberLookup {
	PhoneNumberInfo lookupByNumber(String number);
    String getNameByNumber(String number);
}
