package com.evrovan.valdatra.framework.block;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

/**
 * Looks up preset block values for a phone number.
 */
public interface BlockLookup {
    /**
     * Returns the preset value for the number, or null.
     */
    public String lookup(PhoneNumberInfo number);
}
