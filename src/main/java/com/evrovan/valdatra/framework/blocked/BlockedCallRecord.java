/*
 * Holds one blocked SMS row as SmsTable's row mapper fills it, adding message text, type,
 * category, SIM slot and the fake-station marker to the inherited number, region and new flag.
 */
package com.evrovan.valdatra.framework.blocked;

import java.io.Serializable;

public class BlockedCallRecord extends BlockedItemBase implements Serializable {

    public String phoneName;

    public long date;

    public String smsContent;

    public String remark;

    public int msgType;

    public int category;

    public int simId;

    /**
     * Stored as the integer 1 or 0 in the fake_celler_station column; the mapper sets this true
     * only for 1.
     */
    public boolean fakeCellerStation;

    public boolean isShown;

    /**
     * Each recognised remark tag (blacklist, illegal, promote, useradd) has its own branch, and
     * any other value, including null, reaches the final return; the literal-first equals calls
     * never throw on a null remark.
     */
    public String getRemarkText() {

        if ("blacklist".equals(remark)) {
            return "";
        }

        if ("illegal".equals(remark)) {
            return "";
        }

        if ("promote".equals(remark)) {
            return "";
        }
        if ("useradd".equals(remark)) {
            return "";
        }

        return "";
    }
}
