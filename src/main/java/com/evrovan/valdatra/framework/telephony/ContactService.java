/*
 * Contract for contact queries keyed by PhoneNumberInfo or plain strings: display names, counts,
 * number/name maps, type label conversion, contact lists, photos, organization and a call-log
 * cursor, with invalidate to mark cached data stale.
 */
package com.evrovan.valdatra.framework.telephony;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.util.ArrayList;
import java.util.Map;

public interface ContactService {
    String getDisplayName(PhoneNumberInfo number);

    boolean hasDisplayName(PhoneNumberInfo number);

    void invalidate();

    int getContactCount();

    Map<String, String> getNumberNameMap();

    Map<String, String> getNameNumberMap();

    Cursor queryCallLogNumbers();

    String getTypeLabel(int type);

    int getTypeCode(String typestr);

    ArrayList<ContactInfo> getContacts();

    ContactInfo getContactInfo(PhoneNumberInfo number);

    Bitmap getContactPhoto(String name);

    Bitmap getPhotoByName(String name);

    boolean hasContact(String number);

    String getOrganization(String contactId);
}
