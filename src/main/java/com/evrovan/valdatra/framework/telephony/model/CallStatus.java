/*
 * A record built from two strings. The first serves as name, display text and string form; the
 * second is returned only by getSecond.
 */
package com.evrovan.valdatra.framework.telephony.model;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public class CallStatus extends CallerInfo {
    //fields
    private String first;
    private String second;

    public String getName() {
        return first;
    }
    public String getSecond() {
        return second;
    }

    @Override
    public String getDisplayText() {
        return first;
    }
    /**
     * Both strings are stored as passed, null included, and cannot change afterwards.
     */
    public CallStatus(PhoneNumberInfo owner, String fst, String scnd){
        super(owner);
        this.first = fst;
        this.second = scnd;
    }

    @Override
    public String toString() {
        return getName();
    }


}
