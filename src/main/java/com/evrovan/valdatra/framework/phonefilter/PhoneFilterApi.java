/*
 * Contract for storing filter entries by phone number and checking PhoneNumberInfo against them;
 * PhoneFilterManager implements it.
 */
package com.evrovan.valdatra.framework.phonefilter;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.ArrayList;

public interface PhoneFilterApi {
    /**
     * In PhoneFilterManager, this returns the number of saves since the previous call and resets
     * the count to zero.
     */
    public int consumeChangeCount();

    public int count();

    public ArrayList<BlacklistEntry> listAll();

    public BlacklistEntry find(String number);

    public void save(BlacklistEntry entry);

    public void update(BlacklistEntry entry);

    public void remove(String phone);

    public boolean isNumberBlocked(String number);

    public boolean isBlocked(PhoneNumberInfo phoneNumberInfo);

    public void addRecord(PhoneNumberInfo phoneNumberInfo, String startLine, String endLine, int typeBlocked, String strBody);

    public boolean isAllowed(PhoneNumberInfo phoneNumberInfo, int typeBlocked);

    /**
     * In PhoneFilterManager, isBlocked is this call with type 3.
     */
    public boolean isBlockedWithType(PhoneNumberInfo phoneNumberInfo, int type);

    public void markHandled(PhoneNumberInfo phoneNumberInfo, int type);
}
