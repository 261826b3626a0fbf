/*
 * A record holding only a name. toString returns the name, but getDisplayText is not overridden
 * and stays the inherited empty string.
 */
package com.evrovan.valdatra.framework.telephony.model;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

/**
 * 带名字的记录.
 */
public class SimpleCallerInfo extends CallerInfo {
	//fields
    private String name;
    //constructors
    public SimpleCallerInfo(PhoneNumberInfo owner) {
        super(owner);
    }
    //public methods
    public String getName() {
        return this.name;
    }
    public void setName(String val) {
        this.name = val;
    }
	@Override
	public String toString() {
		return getName();
	}
}
