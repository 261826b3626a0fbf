/*
 * Shared fields for blocked call and SMS rows: new flag, region code and phone number.
 */
package com.evrovan.valdatra.framework.blocked;

import java.io.Serializable;

public class BlockedItemBase implements Serializable {
    /**
     * 1 marks a row as new for the count queries, and the mark-read methods set it to 0.
     */
    public int newFlag;

    // 归属地
    public String regionCode;

    // 电话号码
    public String phoneNumber;
}
