/*
 * Carries a CallStats detail read through getDetail. It has no owner and can only be built within
 * this package or by subclasses.
 */
package com.evrovan.valdatra.framework.telephony.model;

import com.evrovan.valdatra.framework.telephony.callstore.CallStats;

public class NumberCallInfo extends CallerInfo {
    //fields
    private CallStats detail;

    public CallStats getDetail() {
        return detail;
    }

    //constructors
    protected NumberCallInfo() {
        super(null);
    }
}
