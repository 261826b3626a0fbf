/*
 * Serializable holder for one WHITELIST row, filled field by field by WhitelistDao's rowMapper.
 */
package com.evrovan.valdatra.framework.phonefilter;

import java.io.Serializable;

public class WhitelistItem implements Serializable {
    public String phoneNumber;
    public String phoneName;
    public String phoneMark;
    public long permitType;
    public int addTime;
    public int startTime;
    public int endTime;
    public String remarkType;
}
