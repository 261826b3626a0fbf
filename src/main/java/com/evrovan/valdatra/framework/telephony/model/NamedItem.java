/*
 * Abstract base for records identified by a name. The primary name is both the display text and
 * the string form. The secondary name is only stored, so it never appears in either.
 */
package com.evrovan.valdatra.framework.telephony.model;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public abstract class NamedItem extends CallerInfo {
    private String name;
    private String secondaryName;

    public NamedItem(PhoneNumberInfo owner){
        super(owner);
    }
    //public methods
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getSecondaryName() {
        return secondaryName;
    }
    public void setSecondaryName(String snm) {
        this.secondaryName = snm;
    }

    @Override
    public String getDisplayText() {
        return name;
    }
    @Override
    public String toString() {
        return getName();
    }



}
