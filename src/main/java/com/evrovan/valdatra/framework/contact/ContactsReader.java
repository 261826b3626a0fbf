/*
 * Reads the device's contacts through the Android contacts provider and converts them into
 * ContactProtos messages. loadContacts first loads every group row through loadGroups, then scans
 * every Data row and gathers the rows into one Contact builder per raw contact id. readByMimeType
 * sends each row to a reader for its MIME type, and that reader adds or sets one field on the
 * builder. The small to*Type methods translate platform type codes into the proto enums.
 * countRawContacts is a separate lighter query that only counts distinct raw contacts.
 */
package com.evrovan.valdatra.framework.contact;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.framework.contact.ContactProtos.AccountInfo;
import com.evrovan.valdatra.framework.contact.ContactProtos.Address;
import com.evrovan.valdatra.framework.contact.ContactProtos.Contact;
import com.evrovan.valdatra.framework.contact.ContactProtos.ContactBook;
import com.evrovan.valdatra.framework.contact.ContactProtos.ContactDetail;
import com.evrovan.valdatra.framework.contact.ContactProtos.ImportantDate;
import com.evrovan.valdatra.framework.contact.ContactProtos.InstantMessenger;
import com.evrovan.valdatra.framework.contact.ContactProtos.Location;
import com.evrovan.valdatra.framework.contact.ContactProtos.Name;
import com.evrovan.valdatra.framework.contact.ContactProtos.PhoneNumber;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stateless helper: every method is static and works only on the Context and Cursor it is given,
 * so calls need no set-up and no order between them.
 */
public class ContactsReader {

    /**
     * Counts distinct raw contacts by reading only the RAW_CONTACT_ID column of every Data row and
     * putting the ids into a set. A raw contact with a name row and two phone rows gives three
     * cursor rows but adds one id.
     */
    static int countRawContacts(Context context) {
        final String[] projection = new String[] { Data.RAW_CONTACT_ID };
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI, projection,
                null, null, null);
        // The set removes duplicates, because each raw contact has one Data row for each of its
        // fields.
        Set<Long> ids = new HashSet<Long>();
        // Stays -1 when the resolver returns a null cursor, so callers can tell a failed query
        // from a count of zero.
        int res = -1;
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop does not
            // run and the result is 0.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ids.add(cursor.getLong(0));
                cursor.moveToNext();
            }
            res = ids.size();
            cursor.close();
        }
        return res;
    }

    /**
     * Builds the whole ContactBook in one pass over the Data table. Groups must be loaded first
     * because group-membership rows are resolved against that map while the rows are read.
     */
    static ContactBook loadContacts(Context context) {
        Map<Long, AccountInfo> groups = loadGroups(context);
        Map<Long, Contact.ContactBuilder> map = new HashMap<Long, Contact.ContactBuilder>();
        // The readers look up columns by name, so every column they name must be listed here. The
        // CommonDataKinds constants (Phone.NUMBER, Email.ADDRESS and so on) are the platform's
        // aliases for DATA1 to DATA15, so listing those generic columns covers all of them.
        String[] projection = new String[] { Data._ID, Data.MIMETYPE,
                Data.CONTACT_ID, Data.DATA1, Data.DATA2, Data.DATA3,
                Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7,
                Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA11,
                Data.DATA12, Data.DATA13, Data.DATA14, Data.DATA15 ,GroupMembership.GROUP_SOURCE_ID,Data.RAW_CONTACT_ID};

        Cursor cursor;
        cursor = context.getContentResolver().query(Data.CONTENT_URI,
                projection, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Column 0 is Data._ID, the id of this data row, not of the contact; it is used only
            // in the log line.
            long contactId = cursor.getInt(0);
            // The raw contact id is the grouping key below; it is looked up by name because it
            // sits at the end of the projection.
            long rawContactId = cursor.getInt(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
            String mime = cursor.getString(1);
            Log.v("ContactCloud","id: " + contactId + ", contact_id: " + rawContactId + ", mime: " + mime + ", data: "
                    + cursor.getString(3) + ", group source id" + cursor.getString(cursor.getColumnIndex(GroupMembership.GROUP_SOURCE_ID)));
            // Creates the builder the first time a raw contact id appears and reuses it after
            // that, so all rows of one raw contact merge into one Contact. Rows for ids 7, 7, 9
            // give two builders.
            Contact.ContactBuilder contactBuilder = map.get(rawContactId);
            if (contactBuilder == null) {
                contactBuilder = Contact.newBuilder();
                contactBuilder.setTimestamp(rawContactId);
                map.put(rawContactId, contactBuilder);
            }
            // Passes the shared builder and groups map on; the cursor stays on the current row, so
            // the reader must read only and must not move the cursor.
            readByMimeType(contactBuilder, cursor, mime, groups);
            cursor.moveToNext();
        }
        cursor.close();

        // Every loaded group is stored in the book, whether or not any contact refers to it.
        ContactBook.ContactBookBuilder builder = ContactBook.newBuilder()
                .putAllAccounts(groups);

        // Contacts come out in HashMap iteration order, so the order of the book is not tied to
        // raw contact ids or to query order.
        for (Contact.ContactBuilder cb : map.values()) {
            builder.addContacts(cb.build());
        }

        return builder.build();
    }

    /**
     * Sends one Data row to the reader for its MIME type. Rows with any other type, such as
     * photos, match no case and are skipped. The contact's builder already exists by then, so a
     * raw contact with only such rows still gives an empty Contact.
     */
    private static void readByMimeType(Contact.ContactBuilder contactBuilder,
                                       Cursor cursor, String mimeType, Map<Long, AccountInfo> groups) {
        switch (mimeType) {
            case StructuredName.CONTENT_ITEM_TYPE:
                readName(contactBuilder, cursor);
                break;
            case Phone.CONTENT_ITEM_TYPE:
                readPhone(contactBuilder, cursor);
                break;
            case Organization.CONTENT_ITEM_TYPE:
                readOrganization(contactBuilder, cursor);
                break;
            case Email.CONTENT_ITEM_TYPE:
                readEmail(contactBuilder, cursor);
                break;
            case Nickname.CONTENT_ITEM_TYPE:
                readNickname(contactBuilder, cursor);
                break;
            case StructuredPostal.CONTENT_ITEM_TYPE:
                readAddress(contactBuilder, cursor);
                break;
            case Im.CONTENT_ITEM_TYPE:
                readIm(contactBuilder, cursor);
                break;
            case Website.CONTENT_ITEM_TYPE:
                readWebsite(contactBuilder, cursor);
                break;
            case Event.CONTENT_ITEM_TYPE:
                readEvent(contactBuilder, cursor);
                break;
            case Relation.CONTENT_ITEM_TYPE:
                readRelation(contactBuilder, cursor);
                break;
            case Note.CONTENT_ITEM_TYPE:
                readNote(contactBuilder, cursor);
                break;
            case GroupMembership.CONTENT_ITEM_TYPE:
                readGroupMembership(contactBuilder, cursor, groups);
                break;
        }
    }

    /**
     * Keeps every string set on the builders non-null: Cursor.getString returns null for a SQL
     * NULL column, and this turns that into "".
     */
    private static String nullToEmpty(String input) {
        return input == null ? "" : input;
    }

    /**
     * Records the group id held in DATA1 of a group-membership row. A contact in several groups
     * has several such rows, and each adds one id.
     */
    private static void readGroupMembership(Contact.ContactBuilder contactBuilder, Cursor cursor, Map<Long, AccountInfo> groups) {
        int index_groupid = cursor.getColumnIndex(Data.DATA1);
        int index_sourceid = cursor.getColumnIndex(GroupMembership.GROUP_SOURCE_ID);
        int groupId = cursor.getInt(index_groupid);
        AccountInfo groupInfo = groups.get(groupId);
        if (groupInfo != null) assert TextUtils.equals(cursor.getString(index_sourceid), groupInfo.getAccountLabel());
        contactBuilder.addGroupIds(groupId);
    }

    /**
     * Copies the nickname into the display name. If a contact has several nickname rows, the last
     * one read sets the value.
     */
    private static void readNickname(Contact.ContactBuilder contactBuilder,
                                     Cursor cursor) {
        int index_nickname = cursor.getColumnIndex(Nickname.NAME);
        String nickName = cursor.getString(index_nickname);
        contactBuilder.setDisplayName(nullToEmpty(nickName));
    }

    /**
     * Stores the website URL as one more entry in the contact's labels list.
     */
    private static void readWebsite(Contact.ContactBuilder contactBuilder,
                                    Cursor cursor) {
        contactBuilder.addLabels(nullToEmpty(cursor.getString(cursor
                .getColumnIndex(Website.URL))));

    }

    /**
     * Adds one instant-messenger entry for each Im row, with the custom protocol text, the
     * protocol code mapped by toImType, and the account handle.
     */
    private static void readIm(Contact.ContactBuilder contactBuilder,
                               Cursor cursor) {
        int index_account = cursor.getColumnIndex(Im.DATA);
        int index_protocol = cursor.getColumnIndex(Im.PROTOCOL);
        int index_custom_protocol = cursor.getColumnIndex(Im.CUSTOM_PROTOCOL);

        InstantMessenger instantMessenger = InstantMessenger
                .newBuilder()
                .setLabel(nullToEmpty(cursor.getString(index_custom_protocol)))
                .setType(toImType(cursor.getInt(index_protocol)))
                .setAccount(nullToEmpty(cursor.getString(index_account))).build();

        contactBuilder.addInstantMessengers(instantMessenger);
    }

    /**
     * Adds one PhoneNumber for each Phone row. The label column usually holds text only for custom
     * types, so it often comes through as "".
     */
    private static void readPhone(Contact.ContactBuilder contactBuilder,
                                  Cursor cursor) {
        int index_type = cursor.getColumnIndex(Phone.TYPE);
        int index_number = cursor.getColumnIndex(Phone.NUMBER);
        int index_label = cursor.getColumnIndex(Phone.LABEL);

        PhoneNumber phone = PhoneNumber.newBuilder()
                .setNumber(nullToEmpty(cursor.getString(index_number)))
                .setType(toPhoneType(cursor.getInt(index_type)))
                .setLabel(nullToEmpty(cursor.getString(index_label))).build();
        contactBuilder.addPhones(phone);
    }

    /**
     * Builds a Name from the organization row, putting the company column into the first name and
     * the title column into the last name, and sets it on the contact.
     */
    private static void readOrganization(Contact.ContactBuilder contactBuilder,
                                         Cursor cursor) {
        int index_first_name = cursor
                .getColumnIndex(Organization.COMPANY);
        int index_last_name = cursor.getColumnIndex(Organization.TITLE);

        Name name = Name.newBuilder()
                .setFirstName(nullToEmpty(cursor.getString(index_first_name)))
                .setLastName(nullToEmpty(cursor.getString(index_last_name)))
                .build();

        contactBuilder.setName(name);
    }

    /**
     * Builds a ContactDetail from the structured-name row, including the three phonetic parts, and
     * sets it on the contact.
     */
    private static void readName(Contact.ContactBuilder contactBuilder,
                                 Cursor cursor) {
        int index_last = cursor.getColumnIndex(StructuredName.FAMILY_NAME);
        int index_first = cursor.getColumnIndex(StructuredName.GIVEN_NAME);
        int index_middle = cursor
                .getColumnIndex(StructuredName.MIDDLE_NAME);
        int index_phonetic_last = cursor
                .getColumnIndex(StructuredName.PHONETIC_FAMILY_NAME);
        int index_phonetic_first = cursor
                .getColumnIndex(StructuredName.PHONETIC_GIVEN_NAME);
        int index_phonetic_middle = cursor
                .getColumnIndex(StructuredName.PHONETIC_MIDDLE_NAME);

        ContactDetail detail = ContactDetail
                .newBuilder()
                .setMiddleName(nullToEmpty(cursor.getString(index_last)))
                .setPrefix(nullToEmpty(cursor.getString(index_first)))
                .setSuffix(nullToEmpty(cursor.getString(index_middle)))
                .setPhoneticFirstName(nullToEmpty(cursor.getString(index_phonetic_first)))
                .setPhoneticLastName(nullToEmpty(cursor.getString(index_phonetic_last)))
                .setPhoneticMiddleName(nullToEmpty(cursor.getString(index_phonetic_middle)))
                .build();

        contactBuilder.setDetail(detail);
    }

    /**
     * Adds one Location for each Email row, with its type code translated by toAddressType, which
     * also knows the email-only mobile type.
     */
    private static void readEmail(Contact.ContactBuilder contactBuilder,
                                  Cursor cursor) {
        int index_address = cursor.getColumnIndex(Email.ADDRESS);
        int index_type = cursor.getColumnIndex(Email.TYPE);
        int index_label = cursor.getColumnIndex(Email.LABEL);
        Location l = Location
                .newBuilder()
                .setLabel(nullToEmpty(cursor.getString(index_address)))
                .setType(toAddressType(cursor.getInt(index_type)))
                .setLocation(nullToEmpty(cursor.getString(index_label)))
                .build();
        contactBuilder.addLocations(l);
    }

    /**
     * Adds one Address for each postal row, using the formatted address string rather than the
     * separate street and city columns.
     */
    private static void readAddress(Contact.ContactBuilder contactBuilder,
                                    Cursor cursor) {
        int index_label = cursor
                .getColumnIndex(StructuredPostal.LABEL);
        int index_type = cursor
                .getColumnIndex(StructuredPostal.TYPE);
        int index_address = cursor
                .getColumnIndex(StructuredPostal.FORMATTED_ADDRESS);

        // Postal types go through toLegacyAddressType, which has no mobile case; a postal type
        // outside its four cases becomes AddressType_Invalid.
        Address address = Address
                .newBuilder()
                .setLabel(nullToEmpty(cursor.getString(index_label)))
                .setType(toLegacyAddressType(cursor.getInt(index_type)))
                .setAddress(nullToEmpty(cursor.getString(index_address))).build();

        contactBuilder.addAddresses(address);
    }

    /**
     * Sets the note text; a later Note row for the same raw contact would be written over an
     * earlier one.
     */
    private static void readNote(Contact.ContactBuilder contactBuilder,
                                 Cursor cursor) {
        contactBuilder.setNote(nullToEmpty(cursor.getString(cursor
                .getColumnIndex(Note.NOTE))));
    }

    /**
     * Adds one Relation for each row: the related person's name, the mapped type, and the label
     * text used for custom types.
     */
    private static void readRelation(Contact.ContactBuilder contactBuilder,
                                     Cursor cursor) {
        int index_relation_value = cursor.getColumnIndex(Relation.NAME);
        int index_type = cursor.getColumnIndex(Relation.TYPE);
        int index_relation_name = cursor.getColumnIndex(Relation.LABEL);

        ContactProtos.Relation relation = ContactProtos.Relation
                .newBuilder()
                .setRelationValue(
                        nullToEmpty(cursor.getString(index_relation_value)))
                .setType(toRelationType(cursor.getInt(index_type)))
                .setRelationName(
                        nullToEmpty(cursor.getString(index_relation_name)))
                .build();

        contactBuilder.addRelations(relation);
    }

    /**
     * Adds one ImportantDate for each Event row. The start date is copied as the raw string the
     * provider stores, without parsing.
     */
    private static void readEvent(Contact.ContactBuilder contactBuilder,
                                  Cursor cursor) {
        int index_label = cursor.getColumnIndex(Event.LABEL);
        int index_type = cursor.getColumnIndex(Event.TYPE);
        int index_date = cursor.getColumnIndex(Event.START_DATE);
        ImportantDate date = ImportantDate
                .newBuilder()
                .setLabel(nullToEmpty(cursor.getString(index_label)))
                .setDate(nullToEmpty(cursor.getString(index_date)))
                .setType(toImportantDateType(cursor.getInt(index_type))).build();

        contactBuilder.addImportantDates(date);
    }

    /**
     * Maps a Phone.TYPE_* code to the proto PhoneType. Any code not listed, such as one from a
     * newer platform, gives PhoneType_Invalid instead of an error.
     */
    private static ContactProtos.PhoneType toPhoneType(int type) {
        switch (type) {
            case Phone.TYPE_ASSISTANT:
                return ContactProtos.PhoneType.PhoneType_Assistant;
            case Phone.TYPE_CALLBACK:
                return ContactProtos.PhoneType.PhoneType_Callback;
            case Phone.TYPE_CAR:
                return ContactProtos.PhoneType.PhoneType_Car;
            case Phone.TYPE_COMPANY_MAIN:
                return ContactProtos.PhoneType.PhoneType_CompanyMain;
            case Phone.TYPE_CUSTOM:
                return ContactProtos.PhoneType.PhoneType_Custom;
            case Phone.TYPE_FAX_HOME:
                return ContactProtos.PhoneType.PhoneType_Home_Fax;
            case Phone.TYPE_FAX_WORK:
                return ContactProtos.PhoneType.PhoneType_Work_Fax;
            case Phone.TYPE_HOME:
                return ContactProtos.PhoneType.PhoneType_Home;
            case Phone.TYPE_ISDN:
                return ContactProtos.PhoneType.PhoneType_ISDN;
            case Phone.TYPE_MAIN:
                return ContactProtos.PhoneType.PhoneType_Main;
            case Phone.TYPE_MMS:
                return ContactProtos.PhoneType.PhoneType_MMS;
            case Phone.TYPE_MOBILE:
                return ContactProtos.PhoneType.PhoneType_Mobile;
            case Phone.TYPE_OTHER:
                return ContactProtos.PhoneType.PhoneType_Other;
            case Phone.TYPE_OTHER_FAX:
                return ContactProtos.PhoneType.PhoneType_OtherFax;
            case Phone.TYPE_PAGER:
                return ContactProtos.PhoneType.PhoneType_Pager;
            case Phone.TYPE_RADIO:
                return ContactProtos.PhoneType.PhoneType_Radio;
            case Phone.TYPE_TELEX:
                return ContactProtos.PhoneType.PhoneType_TeleX;
            case Phone.TYPE_TTY_TDD:
                return ContactProtos.PhoneType.PhoneType_TYY_TDD;
            case Phone.TYPE_WORK:
                return ContactProtos.PhoneType.PhoneType_Work;
            case Phone.TYPE_WORK_MOBILE:
                return ContactProtos.PhoneType.PhoneType_WorkMobile;
            case Phone.TYPE_WORK_PAGER:
                return ContactProtos.PhoneType.PhoneType_WorkPager;
        }
        return ContactProtos.PhoneType.PhoneType_Invalid;
    }

    /**
     * Maps Email.TYPE_* codes, which readEmail uses; Email.TYPE_MOBILE goes to AddressType_Mobile,
     * and unknown codes go to AddressType_Invalid.
     */
    private static ContactProtos.AddressType toAddressType(int type) {
        switch (type) {
            case Email.TYPE_CUSTOM:
                return ContactProtos.AddressType.AddressType_Custom;
            case Email.TYPE_HOME:
                return ContactProtos.AddressType.AddressType_Home;
            case Email.TYPE_OTHER:
                return ContactProtos.AddressType.AddressType_Other;
            case Email.TYPE_WORK:
                return ContactProtos.AddressType.AddressType_Work;
            case Email.TYPE_MOBILE:
                return ContactProtos.AddressType.AddressType_Mobile;
        }
        return ContactProtos.AddressType.AddressType_Invalid;
    }

    /**
     * Same target enum as toAddressType, but it reads StructuredPostal codes, which have no mobile
     * type, so only four codes map to real values.
     */
    private static ContactProtos.AddressType toLegacyAddressType(int type) {
        switch (type) {
            case StructuredPostal.TYPE_CUSTOM:
                return ContactProtos.AddressType.AddressType_Custom;
            case StructuredPostal.TYPE_HOME:
                return ContactProtos.AddressType.AddressType_Home;
            case StructuredPostal.TYPE_OTHER:
                return ContactProtos.AddressType.AddressType_Other;
            case StructuredPostal.TYPE_WORK:
                return ContactProtos.AddressType.AddressType_Work;
        }
        return ContactProtos.AddressType.AddressType_Invalid;
    }

    /**
     * Maps Relation.TYPE_* codes to RelationType; unlisted codes fall back to
     * RelationType_Invalid.
     */
    private static ContactProtos.RelationType toRelationType(int type) {
        switch (type) {
            case Relation.TYPE_ASSISTANT:
                return ContactProtos.RelationType.RelationType_Assistant;
            case Relation.TYPE_BROTHER:
                return ContactProtos.RelationType.RelationType_Brother;
            case Relation.TYPE_CHILD:
                return ContactProtos.RelationType.RelationType_Child;
            case Relation.TYPE_CUSTOM:
                return ContactProtos.RelationType.RelationType_Custom;
            case Relation.TYPE_DOMESTIC_PARTNER:
                return ContactProtos.RelationType.RelationType_Domestic_Parterner;
            case Relation.TYPE_FATHER:
                return ContactProtos.RelationType.RelationType_Father;
            case Relation.TYPE_FRIEND:
                return ContactProtos.RelationType.RelationType_Friend;
            case Relation.TYPE_MANAGER:
                return ContactProtos.RelationType.RelationType_Manager;
            case Relation.TYPE_MOTHER:
                return ContactProtos.RelationType.RelationType_Mother;
            case Relation.TYPE_PARENT:
                return ContactProtos.RelationType.RelationType_Parent;
            case Relation.TYPE_PARTNER:
                return ContactProtos.RelationType.RelationType_Parterner;
            case Relation.TYPE_REFERRED_BY:
                return ContactProtos.RelationType.RelationType_Referred_by;
            case Relation.TYPE_RELATIVE:
                return ContactProtos.RelationType.RelationType_Relative;
            case Relation.TYPE_SISTER:
                return ContactProtos.RelationType.RelationType_Sister;
            case Relation.TYPE_SPOUSE:
                return ContactProtos.RelationType.RelationType_Spouse;
        }
        return ContactProtos.RelationType.RelationType_Invalid;

    }

    /**
     * Maps Im.PROTOCOL_* codes to IMType, with Im.PROTOCOL_MSN going to IMType_Windows_Live;
     * unknown protocols give IMType_Invalid.
     */
    private static ContactProtos.IMType toImType(int type) {
        switch (type) {
            case Im.PROTOCOL_AIM:
                return ContactProtos.IMType.IMType_AIM;
            case Im.PROTOCOL_CUSTOM:
                return ContactProtos.IMType.IMType_Custom;
            case Im.PROTOCOL_GOOGLE_TALK:
                return ContactProtos.IMType.IMType_GoogleTalk;
            case Im.PROTOCOL_ICQ:
                return ContactProtos.IMType.IMType_ICQ;
            case Im.PROTOCOL_JABBER:
                return ContactProtos.IMType.IMType_Jabber;
            case Im.PROTOCOL_MSN:
                return ContactProtos.IMType.IMType_Windows_Live;
            case Im.PROTOCOL_NETMEETING:
                return ContactProtos.IMType.IMType_NetMeeting;
            case Im.PROTOCOL_QQ:
                return ContactProtos.IMType.IMType_QQ;
            case Im.PROTOCOL_SKYPE:
                return ContactProtos.IMType.IMType_Skype;
            case Im.PROTOCOL_YAHOO:
                return ContactProtos.IMType.IMType_Yahoo;
        }
        return ContactProtos.IMType.IMType_Invalid;
    }

    /**
     * Maps Event.TYPE_* codes to ImportantDateType, with the birthday code going to
     * ImportantDateType_BirthDate; other codes give ImportantDateType_Invalid.
     */
    private static ContactProtos.ImportantDateType toImportantDateType(int type) {
        switch (type) {
            case Event.TYPE_BIRTHDAY:
                return ContactProtos.ImportantDateType.ImportantDateType_BirthDate;
            case Event.TYPE_ANNIVERSARY:
                return ContactProtos.ImportantDateType.ImportantDateType_Anniversary;
            case Event.TYPE_CUSTOM:
                return ContactProtos.ImportantDateType.ImportantDateType_Custom;
            case Event.TYPE_OTHER:
                return ContactProtos.ImportantDateType.ImportantDateType_Other;
        }
        return ContactProtos.ImportantDateType.ImportantDateType_Invalid;
    }

    /**
     * Looks up a string resource in another installed package. A missing package, a bad resource
     * id or a null package name throws, is caught, and ends with null.
     */
    private static String resolveGroupTitle(Context context, int resId, String resPackage) {
        try {
            PackageManager pm = context.getPackageManager();
            Resources res = pm.getResourcesForApplication(resPackage);
            if (res != null) {
                return res.getString(resId);
            }
        } catch (Exception ignore) {
        }
        // Null here means no title; readGroup turns it into "" with nullToEmpty.
        return null;
    }

    /**
     * The column order here is a contract with readGroup, which reads by position 0 to 7;
     * reordering or inserting columns would put the wrong values into AccountInfo.
     */
    static String[] groupProjection() {
        return new String[]{Groups._ID, Groups.SOURCE_ID, Groups.SYSTEM_ID,
                Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE,
                Groups.TITLE, Groups.RES_PACKAGE, Groups.TITLE_RES};
    }

    /**
     * Converts the current row of a cursor built with groupProjection into an AccountInfo, without
     * moving the cursor.
     */
    static ContactProtos.AccountInfo readGroup(Context context, Cursor cursor) {
        // Groups._ID becomes the account id and later the key in the loadGroups map.
        int accountId = cursor.getInt(0);
        String accountLabel = cursor.getString(1);
        String accountExtra = cursor.getString(2);
        String accountName = cursor.getString(3);
        String accountValue = cursor.getString(4);
        AccountInfo.AccountInfoBuilder gb = ContactProtos.AccountInfo.newBuilder()
                .setAccountId(accountId)
                .setAccountLabel(nullToEmpty(accountLabel))
                .setAccountExtra(nullToEmpty(accountExtra))
                .setAccountName(nullToEmpty(accountName))
                .setAccountValue(nullToEmpty(accountValue));
        // A stored title takes priority; the resource lookup runs only when the title is null or
        // "".
        String title = cursor.getString(5);
        if (TextUtils.isEmpty(title)) {
            // groups without a title store it as a string resource of another package
            String resPackage = cursor.getString(6);
            int resId = cursor.getInt(7);
            title = resolveGroupTitle(context, resId, resPackage);
        }
        // If the title is neither stored nor found as a resource, the note is "".
        gb.setAccountNote(nullToEmpty(title));
        return gb.build();
    }

    /**
     * Reads every row of the Groups table into a map keyed by group id, and loadContacts passes
     * that map to the group-membership reader.
     */
    static Map<Long, AccountInfo> loadGroups(Context context) {
        Map<Long, AccountInfo> result = new HashMap<Long, AccountInfo>();
        Cursor cursor = context.getContentResolver().query(Groups.CONTENT_URI, groupProjection(), null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AccountInfo g = readGroup(context, cursor);
            // Group ids are unique row ids, so each row gets its own key and no entry is written
            // over.
            result.put(g.getAccountId(), g);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }
}
