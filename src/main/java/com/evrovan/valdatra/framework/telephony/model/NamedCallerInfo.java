/*
 * A named item tied to an owner number. Its string form is the inherited name.
 */
package com.evrovan.valdatra.framework.telephony.model;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public class NamedCallerInfo extends NamedItem {
    public NamedCallerInfo(PhoneNumberInfo owner){
        super(owner);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
