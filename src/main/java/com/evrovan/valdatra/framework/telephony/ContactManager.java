/*
 * Loads the device's phone contacts into memory and answers name, count, map and contact-list
 * queries from that cache, serving as both ContactService and ContactPhotoLoader. onInitialize
 * reads every Phone data row, normalizes numbers through the injected NumberLookup, and fills a
 * number-to-contact map and a contact list; onClearInitedState drops both. The cached reads lock
 * the manager and run only when checkInit() returns true, falling back to null, 0 or an empty map
 * otherwise. A throttled observer on the contacts URI marks the state uninitialized on change,
 * while photo, organization and call-log queries go to the ContentResolver directly.
 */
package com.evrovan.valdatra.framework.telephony;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.init.AbstractInitializable;
import com.evrovan.valdatra.framework.photo.ContactPhotoLoader;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ContactManager extends AbstractInitializable implements ContactService, ContactPhotoLoader {
    private Context context;
    /**
     * Its fields are set only in onInitialize and nulled in onClearInitedState; the public cached
     * reads reach it inside synchronized (this).
     */
    private CachedContactService cache = new CachedContactService();
    private NumberLookup lookup;

    /**
     * The observer is registered at construction, before any load. ThrottledContentObserver's `new
     * Handler()` binds it to the constructing thread's Looper.
     */
    public ContactManager(Context context, NumberLookup lookup) {
        this.context = context;
        this.lookup = lookup;
        registerObserver(context);
    }

    @Override
    public void onInitialize() throws Exception {
        cache.contactsByNumber = new HashMap<String, ContactInfo>();
        cache.contacts = new ArrayList<ContactInfo>();
        loadContacts(cache.contactsByNumber, cache.contacts);
    }

    @Override
    public void onClearInitedState() {
        cache.contactsByNumber = null;
        cache.contacts = null;
    }

    @Override
    public String getDisplayName(PhoneNumberInfo number) {
        synchronized (this) {
            // cache.getDisplayName dereferences the map, so it is called only when checkInit()
            // returns true; null is the not-ready answer.
            return checkInit() ? cache.getDisplayName(number) : null;
        }
    }

    @Override
    public int getContactCount() {
        synchronized (this) {
            // Counts map keys, which are distinct non-empty normalized numbers, not contacts: a
            // contact with two numbers counts twice.
            return checkInit() ? cache.getContactCount() : 0;
        }
    }

    @Override
    public boolean hasDisplayName(PhoneNumberInfo number) {
        return !TextUtils.isEmpty(getDisplayName(number));
    }

    @Override
    public Cursor queryCallLogNumbers() {
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            c = cr.query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER}, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    @Override
    public Map<String, String> getNumberNameMap() {
        synchronized (this) {
            // Builds a new copy on each call and hands it out read-only; getNameNumberMap returns
            // its copy as a plain mutable HashMap.
            return checkInit() ? Collections.unmodifiableMap(cache.getNumberNameMap())
                    : new HashMap<String, String>();
        }
    }

    @Override
    public Map<String, String> getNameNumberMap() {
        synchronized (this) {
            return checkInit() ? cache.getNameNumberMap() : new HashMap<String, String>();
        }
    }

    private void registerObserver(Context context) {
        context.getContentResolver().registerContentObserver(
                Contacts.CONTENT_URI,
                true,
                new ThrottledContentObserver(200) {
                    @Override
                    public void onThrottledChange() {
                        setUnInitedLocked();
                    }
                }
        );
    }

    private void loadContacts(HashMap<String, ContactInfo> contactByNumbers,
                              ArrayList<ContactInfo> contacts) {
        //  Get Contacts Provider
        Cursor cursor = queryPhoneContacts(context);
        try {
            if (cursor != null) {

                ContactInfo contactInfo = null;      //  Contact of the previous row

                while (cursor.moveToNext()) {
                    // Column indices follow the projection in queryPhoneContacts: number, display
                    // name, contact id, photo id.
                    String number = cursor.getString(0);
                    String name = cursor.getString(1);
                    int contactId = cursor.getInt(2);
                    int photoId = cursor.getInt(3);

                    if (!TextUtils.isEmpty(number)) {
                        // Map keys are normalized numbers, matching the getNormalizedNumber keys
                        // used by getDisplayName and getContactInfo.
                        PhoneNumberInfo phoneNumberInfo = lookup.lookupByNumber(number);
                        number = phoneNumberInfo.getNormalizedNumber();
                    }

                    //  Rows are sorted by contact id, so consecutive rows may belong to one contact
                    ContactInfo current = contactInfo;
                    // For example, rows (7,"111"), (7,"222"), (9,"333") are handled as follows:
                    // the first creates contact 7 and lists it, the second matches id 7 and calls
                    // addNumber("222"), and the third creates contact 9. The map ends as 111→7,
                    // 222→7, 333→9. This grouping relies on the contact_id sort.
                    if (contactInfo == null || contactInfo.getContactId() != contactId) {
                        current = new ContactInfo(contactId, name, 0, number);
                    }

                    // Set on every row, so a contact with several rows keeps the photo id of its
                    // last row.
                    current.photoId = photoId;

                    //  new ContactInfo, add to contact list
                    if (current != contactInfo) {
                        contacts.add(current);
                    }
                    //  old ContactInfo, add phone number to it
                    else {
                        current.addNumber(number);
                    }

                    // A row with an empty number still creates or extends a contact but adds no
                    // key, so such a contact is listed yet cannot be found by number.
                    if (!TextUtils.isEmpty(number)) {
                        // Every number as a key
                        contactByNumbers.put(number, current);
                    }

                    contactInfo = current;
                }
            }
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
    }

    /**
     * Binds contactId as the Phone.CONTACT_ID argument and returns a PHOTO_ID column per phone
     * row, or null when the query throws.
     */
    private static Cursor queryPhotoIdByContact(Context context, String contactId) {
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID};
            String selection = String.format("%s=?", ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            String[] selectionArgs = new String[]{contactId};
            cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    selection, selectionArgs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Matches Phone.DISPLAY_NAME exactly and returns the contact id and photo id of each matching
     * phone row; returns null on exception.
     */
    private static Cursor queryContactIdByName(Context context, String name) {
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID};
            String selection = String.format("%s=?", ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            String[] selectionArgs = new String[]{name};
            c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    selection, selectionArgs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    private static Cursor queryPhoneContacts(Context context) {
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID
            };
            // Ascending contact_id keeps each contact's phone rows adjacent, which the grouping in
            // loadContacts depends on.
            String sortOrder = "contact_id asc";
            c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    null, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Turns number→contact into name→number and skips empty names. When a name has several
     * numbers, each put overwrites the previous one, so HashMap iteration order decides which
     * number is kept.
     */
    private static HashMap<String, String> invertNameMap(Map<String, ContactInfo> pn) {
        HashMap<String, String> np = new HashMap<String, String>();
        if (pn != null) {
            for (Map.Entry<String, ContactInfo> e : pn.entrySet()) {
                ContactInfo info = e.getValue();
                String name = info.getName();
                if (!TextUtils.isEmpty(name)) {
                    np.put(name, e.getKey());
                }
            }
        }
        return np;
    }

    private class CachedContactService implements ContactService {
        HashMap<String, ContactInfo> contactsByNumber;  //  CallRecord::number -> ContactInfo
        ArrayList<ContactInfo> contacts;    //  All ContactInfo

        /**
         * Looks up the normalized number first. If that entry's name is empty and the original
         * text differs from the normalized form, it retries with the original as the key. A
         * first-lookup miss returns null without a retry.
         */
        public String getDisplayName(PhoneNumberInfo number) {
            if (number == null) return null;
            String key = number.getNormalizedNumber();
            if (TextUtils.isEmpty(key)) return null;
            ContactInfo c = contactsByNumber.get(key);
            if (c == null) return null;
            String name = c.getName();
            if (TextUtils.isEmpty(name)) {
                if (!key.equals(number.getOriginalNumber())) {
                    c = contactsByNumber.get(number.getOriginalNumber());
                    if (c == null) return null;
                    name = c.getName();
                }
            }
            return name;
        }

        public boolean hasDisplayName(PhoneNumberInfo number) {
            return !TextUtils.isEmpty(getDisplayName(number));
        }

        public int getContactCount() {
            return contactsByNumber.size();
        }

        public Map<String, String> getNameNumberMap() {
            return invertNameMap(contactsByNumber);
        }

        public Map<String, String> getNumberNameMap() {
            HashMap<String, String> map = new HashMap<String, String>();
            if (contactsByNumber != null) {
                for (Map.Entry<String, ContactInfo> entry : contactsByNumber.entrySet()) {
                    map.put(entry.getKey(), entry.getValue().getName());
                }
            }
            return map;
        }

        /**
         * This inner variant returns the phone-contacts cursor, not the call log.
         */
        public Cursor queryCallLogNumbers() {
            return queryPhoneContacts(context);
        }

        public String getTypeLabel(int type) {
            return null;
        }

        public int getTypeCode(String typestr) {
            return 0;
        }

        public boolean hasContact(String number) {
            NumberLookup lookup = ServiceLocator.getInstance().get(NumberLookup.class);
            PhoneNumberInfo n = lookup.lookupByNumber(number);
            return n != null && hasDisplayName(n);
        }

        public void invalidate() {
        }

        /**
         * Treats the argument as a contact id: it is bound in the photo-id query and parsed with
         * Long.parseLong for the photo URI, so non-numeric text ends in a printed exception and
         * null. Only the first row's photo id is checked, and a value of 0 or less means no photo.
         */
        public Bitmap getPhotoByName(String contact) {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(contact)) {
                Cursor cursor = queryPhotoIdByContact(context, contact);
                if (cursor != null && cursor.moveToFirst()) {
                    try {
                        Long photoId = cursor.getLong(0);
                        if (photoId > 0) {
                            Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
                                    Long.parseLong(contact));
                            InputStream input = Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
                            bitmap = BitmapFactory.decodeStream(input);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                }
            }
            return bitmap;
        }

        @Override
        public Bitmap getContactPhoto(String name) {
            Bitmap bitmap = null;
            Cursor cursor = null;
            if (!TextUtils.isEmpty(name)) {
                cursor = queryContactIdByName(context, name);

                if (cursor != null && cursor.moveToFirst()) {
                    try {
                        Long contactId = cursor.getLong(0);
                        Long photoId = cursor.getLong(1);

                        if (photoId > 0) {
                            Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
                                    contactId);
                            InputStream input = Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
                            bitmap = BitmapFactory.decodeStream(input);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                }
            }
            return bitmap;
        }

        public ArrayList<ContactInfo> getContacts() {
            // The list is null before any load, so an empty list is returned in its place.
            return contacts != null ? contacts : new ArrayList<ContactInfo>(1);
        }

        public ContactInfo getContactInfo(PhoneNumberInfo number) {
            return contactsByNumber.get(number.getNormalizedNumber());
        }

        @Override
        public String getOrganization(String contactId) {
            return null;
        }
    }

    @Override
    public boolean hasContact(String number) {
        // Takes the NumberLookup registered in ServiceLocator rather than the injected field, then
        // answers from the cache through hasDisplayName.
        NumberLookup lookup = ServiceLocator.getInstance().get(NumberLookup.class);
        PhoneNumberInfo n = lookup.lookupByNumber(number);
        return hasDisplayName(n);
    }

    @Override
    public Bitmap getContactPhoto(String name) {
        synchronized (this) {
            return checkInit() ? cache.getContactPhoto(name) : null;
        }
    }

    @Override
    public Bitmap loadPhoto(String number) {
        // Maps the number to its cached display name and fetches the photo by that name; with no
        // name, no photo query is made.
        String name = getDisplayName(lookup.lookupByNumber(number));
        return name == null ? null : getContactPhoto(name);
    }

    @Override
    public ArrayList<ContactInfo> getContacts() {
        synchronized (this) {
            if (checkInit()) {
                ArrayList<ContactInfo> list = cache.getContacts();
                // An empty list triggers one synchronous reload under the lock. If that throws or
                // loads nothing, an empty list is still returned; null comes only when checkInit()
                // is false.
                if (list == null || list.size() == 0) {     //  Contacts no value
                    this.setUnInited();
                    try {
                        onInitialize();
                        list = cache.getContacts();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return list;
            } else {
                return null;
            }

        }
    }

    @Override
    public ContactInfo getContactInfo(PhoneNumberInfo number) {
        synchronized (this) {
            return checkInit() ? cache.getContactInfo(number) : null;
        }
    }

    @Override
    public String getTypeLabel(int type) {
        String typestr;
        // Maps each listed Phone type to a fixed label string; all other type codes get the
        // default label.
        switch (type) {
            case Phone.TYPE_HOME:
                typestr = "住宅";
                break;
            case Phone.TYPE_FAX_HOME:
                typestr = "住宅传真";
                break;
            case Phone.TYPE_WORK:
                typestr = "单位";
                break;
            case Phone.TYPE_FAX_WORK:
                typestr = "单位传真";
                break;
            case Phone.TYPE_MOBILE:
                typestr = "手机";
                break;
            case Phone.TYPE_PAGER:
                typestr = "寻呼机";
                break;
            case Phone.TYPE_CAR:
                typestr = "车载电话";
                break;
            case Phone.TYPE_COMPANY_MAIN:
                typestr = "总机";
                break;
            case Phone.TYPE_CALLBACK:
                typestr = "回拨号码";
                break;
            default:
                typestr = "其他";
                break;
        }
        return typestr;
    }

    @Override
    public int getTypeCode(String typestr) {
        // Reverses getTypeLabel for the labels tested below. Null, empty or unlisted text,
        // including the car and callback labels, gives TYPE_OTHER.
        int type = Phone.TYPE_OTHER;
        if (!TextUtils.isEmpty(typestr)) {
            if (typestr.equals("手机"))
                type = Phone.TYPE_MOBILE;
            else if (typestr.equals("住宅"))
                type = Phone.TYPE_HOME;
            else if (typestr.equals("单位"))
                type = Phone.TYPE_WORK;
            else if (typestr.equals("总机"))
                type = Phone.TYPE_COMPANY_MAIN;
            else if (typestr.equals("单位传真"))
                type = Phone.TYPE_FAX_WORK;
            else if (typestr.equals("住宅传真"))
                type = Phone.TYPE_FAX_HOME;
            else if (typestr.equals("寻呼机"))
                type = Phone.TYPE_PAGER;
            else if (typestr.equals("其他"))
                type = Phone.TYPE_OTHER;
        }
        return type;
    }

    @Override
    public void invalidate() {
        this.setUnInited();
    }

    @Override
    public Bitmap getPhotoByName(String name) {
        synchronized (this) {
            return checkInit() ? cache.getPhotoByName(name) : null;
        }
    }

    @Override
    public String getOrganization(String contactId) {
        Cursor cursor = null;
        String organization = null;
        try {
            // Selects the contact's Data rows of the Organization mime type. The loop keeps the
            // last row's COMPANY value, and organization stays null when no row matches.
            String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE
                    + " = ?";
            String[] orgWhereParams = new String[]{contactId,
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
            cursor = context.getContentResolver().
                    query(ContactsContract.Data.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Organization.COMPANY},
                            orgWhere, orgWhereParams, null);
            while (cursor.moveToNext()) {
                organization = cursor.getString(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return organization;
    }

}
