/*
 * Writes a snapshot of a contact feed into the Android contacts provider. syncContacts first
 * inserts any feed groups the device lacks and reloads the device groups. It then queues inserts
 * for full contacts, range deletes of raw contacts, and section-by-section replacements for
 * changed contacts, and applies the queued lists in order. Operations are collected into lists of
 * a little over 200 by currentBatch, and every operation of one new contact stays in one list,
 * because its data rows refer back to the raw contact insert by index. For deletes and for changed
 * contacts, each contact's timestamp value serves as the raw contact _ID.
 */
package com.evrovan.valdatra.framework.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.passport.PassportService2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members; callers in the same package use syncContacts and syncGroups, and
 * every other method builds operations for them.
 */
public class ContactsSyncWriter {
    private static final String TAG = ContactsSyncWriter.class.getSimpleName();

    /**
     * Gathers operations into a list of batches and applies each batch with its own applyBatch
     * call. Only the operations inside one batch are applied together, so a later batch can fail
     * after earlier ones have been committed.
     */
    static void syncContacts(final Context context, final FeedLoader.FeedSnapshot snapshot) {
        final ArrayList<ArrayList<ContentProviderOperation>> batches = new ArrayList<ArrayList<ContentProviderOperation>>();

        // Groups must be synced before loading, so that groups inserted by this call are in the
        // map used to resolve membership row IDs below.
        syncGroups(context, snapshot.entriesById);
        // Maps loaded from the device here give provider group row IDs; snapshot.entriesById holds
        // the feed's groups keyed by feed ID, and both maps are passed on.
        final Map<Long, ContactProtos.AccountInfo> groups = ContactsReader.loadGroups(context);

        // Inserts, deletes and section diffs all append to the same growing list of batches in
        // this order, so they are applied in that order too.
        if (snapshot.topCount() > 0)
            updateContacts(context, batches, snapshot.topItems, snapshot.entriesById, groups);
        if (snapshot.newCount() > 0)
            deleteContacts(context, batches, snapshot.newItems);
        if (snapshot.blockCount() > 0)
            updateContactDiffs(context, batches, snapshot.blocks, snapshot.entriesById, groups);
        // The loop sits inside the try, so an exception from one batch stops every later batch
        // from running; the error is only printed and the method returns normally.
        try {
            for (final ArrayList<ContentProviderOperation> batch : batches) {
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, batch);
            }
        } catch (final RemoteException e) {
            e.printStackTrace();
        } catch (final OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts as a threshold that must be exceeded, not a cap: a list is closed only once it already
     * holds 201 or more operations, and one contact's operations may push it well past that.
     */
    private static final int MAX_BATCH_SIZE = 200;

    /**
     * Returns the last list, first creating one if none exists, and opens a new list once the last
     * holds more than MAX_BATCH_SIZE. For example, a list of 200 is still returned, while one of
     * 201 causes a fresh empty list to be appended and returned. Callers fetch a batch before
     * adding a whole unit of work, which keeps back-referencing operations in one list.
     */
    private static ArrayList<ContentProviderOperation> currentBatch(final ArrayList<ArrayList<ContentProviderOperation>> batches) {
        if (batches.size() == 0)
            batches.add(new ArrayList<ContentProviderOperation>());
        ArrayList<ContentProviderOperation> current = batches.get(batches.size() - 1);
        if (current.size() > MAX_BATCH_SIZE) {
            current = new ArrayList<ContentProviderOperation>();
            batches.add(current);
        }
        return current;
    }

    /**
     * Turns the contacts into delete operations on raw contacts whose _ID is in a list of up to 20
     * timestamp values. For 45 contacts: the 21st contact flushes the first 20, the 41st flushes
     * the next 20, and the 5 left after the loop are flushed at the end. That gives three deletes.
     * An empty list adds nothing.
     */
    private static void deleteContacts(final Context context, final ArrayList<ArrayList<ContentProviderOperation>> batches, final List<ContactProtos.Contact> contacts) {
        ArrayList<ContentProviderOperation> batch = currentBatch(batches);
        int batchCount = 0;
        // Fixed buffer for one IN list; batchCount is the number of slots filled and never exceeds
        // 20.
        final long[] timestamps = new long[20];
        for (final ContactProtos.Contact contact: contacts) {
            // Slots are filled until 20 are taken; the 21st contact goes to the else branch, which
            // writes out the full buffer first.
            if (batchCount < 20)
                timestamps[batchCount++] = contact.getTimestamp();
            else {
                StringBuilder builder = new StringBuilder();
                builder.append('(');
                for (int i = 0; i < batchCount; i++) {
                    builder.append(timestamps[i]);
                    builder.append(',');
                }
                // Drops the trailing comma, so timestamps 11 and 12 give "(11,12)" and not
                // "(11,12,)". The length test skips this when nothing was appended.
                if (builder.length() > 1)
                    builder.deleteCharAt(builder.length() - 1);
                builder.append(')');
                // The IDs are joined into the selection text itself, with no selection arguments.
                batch.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                        .withSelection(ContactsContract.RawContacts._ID + " in " + builder.toString(), null)
                        .build());
                // The next delete may go to a new list if the current one has grown past the
                // threshold.
                batch = currentBatch(batches);
                batchCount = 0;
                // The contact that triggered the flush is stored as the first slot of the new
                // buffer, so no contact is lost.
                timestamps[batchCount++] = contact.getTimestamp();
            }
        }
        // Writes out the last partial buffer, holding 1 to 20 IDs, which the loop leaves
        // unflushed.
        if (batchCount > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append('(');
            for (int i = 0; i < batchCount; i++) {
                builder.append(timestamps[i]);
                builder.append(',');
            }
            if (builder.length() > 1)
                builder.deleteCharAt(builder.length() - 1);
            builder.append(')');
            batch.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(ContactsContract.RawContacts._ID + " in " + builder.toString(), null)
                    .build());
        }
    }

    /**
     * Appends a raw contact insert and then one data insert per detail, each pointing back at that
     * raw contact by its index in this batch. The whole sequence must end up in the same list
     * given to applyBatch, because back-reference indexes count only within one batch.
     */
    private static void addContact(final Context context, final ArrayList<ContentProviderOperation> batch, final ContactProtos.Contact contact, final Map<Long, ContactProtos.AccountInfo> groups, final Map<Long, ContactProtos.AccountInfo> groupsById, final Map<Long, ContactProtos.AccountInfo> allGroups) {
        batch.add(buildRawContactInsert());
        // Index of the raw contact insert just added; every data row below uses it to fill
        // RAW_CONTACT_ID with the new row's ID at apply time.
        final int rawContactInsertIndex = batch.size() - 1;
        batch.add(buildNameOperation(contact.getDetail(), rawContactInsertIndex));
        for (final ContactProtos.PhoneNumber phone: contact.getPhonesList()) {
            batch.add(buildPhoneOperation(phone, rawContactInsertIndex));
        }
        for (final ContactProtos.Address address: contact.getAddressesList()) {
            batch.add(buildAddressOperation(address, rawContactInsertIndex));
        }
        for (final ContactProtos.Location email: contact.getLocationsList()) {
            batch.add(buildEmailOperation(email, rawContactInsertIndex));
        }
        // Contact group IDs are feed IDs: each is looked up in the feed groups, and
        // addGroupMembershipOperation matches that group against the device groups to get a
        // provider row ID. Null IDs and IDs missing from the feed map are skipped.
        for (final Long groupId: contact.getGroupIdsList()) {
            if (groupId != null) {
                final ContactProtos.AccountInfo group = groups.get(groupId);
                if (group != null)
                    addGroupMembershipOperation(batch, group, groupsById, allGroups, rawContactInsertIndex);
            }
        }
        for (final ContactProtos.InstantMessenger im: contact.getInstantMessengersList()) {
            batch.add(buildImOperation(im, rawContactInsertIndex));
        }
        // A nickname row is added only for a non-null, non-empty display name, because
        // TextUtils.isEmpty treats both as empty.
        if (!TextUtils.isEmpty(contact.getDisplayName()))
            batch.add(buildNicknameOperation(contact.getDisplayName(), rawContactInsertIndex));
        for (final String label: contact.getLabelsList()) {
            batch.add(buildWebsiteOperation(label, rawContactInsertIndex));
        }
        for (final ContactProtos.ImportantDate date: contact.getImportantDatesList()) {
            batch.add(buildEventOperation(date, rawContactInsertIndex));
        }
        for (final ContactProtos.Relation relation: contact.getRelationsList()) {
            batch.add(buildRelationOperation(relation, rawContactInsertIndex));
        }
        // The note row is built inline rather than through newInsertBuilder, but with the same
        // yield, MIME type and back-reference settings.
        if (contact.getNote() != null)
            batch.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withYieldAllowed(true)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, contact.getNote())
                    .build());
        if (contact.getName() != null)
            batch.add(buildOrganizationOperation(contact.getName(), rawContactInsertIndex));
    }

    /**
     * Adds each contact as a new raw contact. A fresh batch is fetched after each contact, so the
     * threshold is checked only between contacts and never splits one contact's operations.
     */
    private static void updateContacts(final Context context, final ArrayList<ArrayList<ContentProviderOperation>> batches, final List<ContactProtos.Contact> contacts, final Map<Long, ContactProtos.AccountInfo> groups, final Map<Long, ContactProtos.AccountInfo> groupsById) {
        // Starts empty and is only passed through to the membership builder.
        Map<Long, ContactProtos.AccountInfo> allGroups = new HashMap<Long, ContactProtos.AccountInfo>();
        ArrayList<ContentProviderOperation> batch = currentBatch(batches);
        for (final ContactProtos.Contact contact: contacts) {
            addContact(context, batch, contact, groups, groupsById, allGroups);
            batch = currentBatch(batches);
        }
    }

    /**
     * For each changed block, replaces the sections of the raw contact whose _ID is startItem's
     * timestamp with the data from endItem. Here allGroups holds the feed groups and groupsById
     * holds the device groups loaded after syncGroups.
     */
    private static void updateContactDiffs(final Context context, final ArrayList<ArrayList<ContentProviderOperation>> batches, final List<FeedLoader.FeedBlock> blocks, final Map<Long, ContactProtos.AccountInfo> allGroups, final Map<Long, ContactProtos.AccountInfo> groupsById) {
        for (final FeedLoader.FeedBlock block: blocks) {
            // Fetched once per block, so every section replaced for this block goes into one list.
            final List<ContentProviderOperation> batch = currentBatch(batches);
            // every case falls through, so the checks of all later cases run as well
            switch (block.action) {
                case DifferentName:
                    // Queues endItem as a complete new raw contact with the feed groups for
                    // lookup, and break skips all the section checks below.
                    addContact(context, currentBatch(batches), block.endItem, allGroups, groupsById, null);
                    break;
                case DifferentAddresses:
                    // Each section compares in both directions and counts as changed when either
                    // call returns something other than Same.
                    if (ContactDiffer.compareAddresses(block.startItem, block.endItem) != ContactDiffer.DiffKind.Same
                        || ContactDiffer.compareAddresses(block.endItem, block.startItem) != ContactDiffer.DiffKind.Same) {
                        // A changed section is replaced whole: every data row of this MIME type
                        // for the raw contact is deleted, then one row per endItem entry is
                        // inserted, so unchanged entries are rewritten as well.
                        batch.add(newDataDeleteBuilder(block.startItem.getTimestamp(), StructuredPostal.CONTENT_ITEM_TYPE).build());
                        for (final ContactProtos.Address address: block.endItem.getAddressesList()) {
                            batch.add(buildAddressUpdate(block.startItem.getTimestamp(), address));
                        }
                    }
                case DifferentPhones:
                    if (ContactDiffer.comparePhones(block.startItem, block.endItem) != ContactDiffer.DiffKind.Same
                            || ContactDiffer.comparePhones(block.endItem, block.startItem) != ContactDiffer.DiffKind.Same) {
                        batch.add(newDataDeleteBuilder(block.startItem.getTimestamp(), Phone.CONTENT_ITEM_TYPE).build());
                        for (final ContactProtos.PhoneNumber phone: block.endItem.getPhonesList()) {
                            batch.add(buildPhoneUpdate(block.startItem.getTimestamp(), phone));
                        }
                    }
                case DifferentEmails:
                    if (ContactDiffer.compareEmails(block.startItem, block.endItem) != ContactDiffer.DiffKind.Same
                            || ContactDiffer.compareEmails(block.endItem, block.startItem) != ContactDiffer.DiffKind.Same) {
                        batch.add(newDataDeleteBuilder(block.startItem.getTimestamp(), Email.CONTENT_ITEM_TYPE).build());
                        for (final ContactProtos.Location email: block.endItem.getLocationsList()) {
                            batch.add(buildEmailUpdate(block.startItem.getTimestamp(), email));
                        }
                    }
                case DifferentBusinessInfos:
                    // Here the business section is judged by the first and last name fields of
                    // getName, the same two fields buildOrganizationUpdate writes as company and
                    // title.
                    if (!block.startItem.getName().getFirstName().equals(block.endItem.getName().getFirstName())
                            || !block.startItem.getName().getLastName().equals(block.endItem.getName().getLastName())) {
                        batch.add(newDataDeleteBuilder(block.startItem.getTimestamp(), Organization.CONTENT_ITEM_TYPE).build());
                        batch.add(buildOrganizationUpdate(block.startItem.getTimestamp(), block.endItem.getName()));
                    }
                case DifferentIms:
                    if (ContactDiffer.compareIms(block.startItem, block.endItem) != ContactDiffer.DiffKind.Same
                            || ContactDiffer.compareIms(block.endItem, block.startItem) != ContactDiffer.DiffKind.Same) {
                        batch.add(newDataDeleteBuilder(block.startItem.getTimestamp(), Im.CONTENT_ITEM_TYPE).build());
                        for (final ContactProtos.InstantMessenger im: block.endItem.getInstantMessengersList()) {
                            batch.add(buildImUpdate(block.startItem.getTimestamp(), im));
                        }
                    }
                case DifferentWebSites:
                    if (ContactDiffer.compareWebSites(block.startItem, block.endItem) != ContactDiffer.DiffKind.Same
                            || ContactDiffer.compareWebSites(block.endItem, block.startItem) != ContactDiffer.DiffKind.Same) {
                        batch.add(newDataDeleteBuilder(block.startItem.getTimestamp(), Website.CONTENT_ITEM_TYPE).build());
                        for (final String label: block.endItem.getLabelsList()) {
                            batch.add(buildWebsiteUpdate(block.startItem.getTimestamp(), label));
                        }
                    }
                case DifferentImportantDates:
                    if (ContactDiffer.compareImportantDates(block.startItem, block.endItem) != ContactDiffer.DiffKind.Same
                            || ContactDiffer.compareImportantDates(block.endItem, block.startItem) != ContactDiffer.DiffKind.Same) {
                        batch.add(newDataDeleteBuilder(block.startItem.getTimestamp(), Event.CONTENT_ITEM_TYPE).build());
                        for (final ContactProtos.ImportantDate date: block.endItem.getImportantDatesList()) {
                            batch.add(buildEventUpdate(block.startItem.getTimestamp(), date));
                        }
                    }
                case DifferentRelations:
                    if (ContactDiffer.compareRelations(block.startItem, block.endItem) != ContactDiffer.DiffKind.Same
                            || ContactDiffer.compareRelations(block.endItem, block.startItem) != ContactDiffer.DiffKind.Same) {
                        batch.add(newDataDeleteBuilder(block.startItem.getTimestamp(), Relation.CONTENT_ITEM_TYPE).build());
                        for (final ContactProtos.Relation relation: block.endItem.getRelationsList()) {
                            batch.add(buildRelationUpdate(block.startItem.getTimestamp(), relation));
                        }
                    }
                case DifferentNotes:
                    // Notes are compared directly with String.equals, not through ContactDiffer.
                    if (!block.startItem.getNote().equals(block.endItem.getNote())) {
                        batch.add(newDataDeleteBuilder(block.startItem.getTimestamp(), ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE).build());
                        batch.add(newRawDataInsertBuilder(block.startItem.getTimestamp(), ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Note.NOTE, block.endItem.getNote()).build());
                    }
                case DifferentTags:
                    // Tag comparison also takes each side's range, from which the group records
                    // are read.
                    if (ContactDiffer.compareTags(block.startItem, block.endItem, block.startRange, block.endRange) != ContactDiffer.DiffKind.Same
                            || ContactDiffer.compareTags(block.endItem, block.startItem, block.endRange, block.startRange) != ContactDiffer.DiffKind.Same) {
                        batch.add(newDataDeleteBuilder(block.startItem.getTimestamp(), GroupMembership.CONTENT_ITEM_TYPE).build());
                        for (final Long tag: block.endItem.getGroupIdsList()) {
                            // Each tag is resolved against endRange; tags with no group there are
                            // skipped, as are groups that findGroup cannot match on the device.
                            final ContactProtos.AccountInfo group = block.endRange.getAccountOrDefault(tag, null);
                            if (group != null)
                                addGroupMembershipUpdate(block.startItem.getTimestamp(), batch, group, groupsById);
                        }
                    }
                    // Ends the chain of section checks for DifferentTags and for every case that
                    // fell into it.
                    break;
            }
        }
    }


    /**
     * Returns the first group in the map's iteration order that matches: it matches when extra is
     * non-empty and equals the group's account extra, or otherwise when name is non-empty and
     * equals its account note. If both inputs are null or empty, nothing matches and null is
     * returned.
     */
    private static ContactProtos.AccountInfo findGroup(final String extra, final String name, final Map<Long, ContactProtos.AccountInfo> groups)
        {
            ContactProtos.AccountInfo result = null;
            for (ContactProtos.AccountInfo group: groups.values()) {
                if (TextUtils.isEmpty(extra) || !extra.equals(group.getAccountExtra()))
                    if (TextUtils.isEmpty(name) || !name.equals(group.getAccountNote()))
                        continue;
                result = group;
                break;
            }
            return result;
        }

    /**
     * Collects the name and phonetic name columns into one StructuredName row tied by
     * back-reference to the raw contact at index rawContact.
     */
    private static ContentProviderOperation buildNameOperation(final ContactProtos.ContactDetail detail, final int rawContact) {
        ContentValues values = new ContentValues();
        values.put(StructuredName.FAMILY_NAME, detail.getMiddleName());
        values.put(StructuredName.GIVEN_NAME, detail.getPrefix());
        values.put(StructuredName.MIDDLE_NAME, detail.getSuffix());
        values.put(StructuredName.PHONETIC_FAMILY_NAME, detail.getPhoneticLastName());
        values.put(StructuredName.PHONETIC_GIVEN_NAME, detail.getPhoneticFirstName());
        values.put(StructuredName.PHONETIC_MIDDLE_NAME, detail.getPhoneticMiddleName());
        return newInsertBuilder(StructuredName.CONTENT_ITEM_TYPE, rawContact)
                .withValues(values)
                .build();
    }

    /**
     * Custom phone types store TYPE_CUSTOM together with the free-text label; all other types
     * store only the mapped type constant, which is -1 for a type without a case in
     * phoneTypeToInt.
     */
    private static ContentProviderOperation buildPhoneOperation(final ContactProtos.PhoneNumber phone, final int rawContact) {
        ContentValues values = new ContentValues();
        values.put(Phone.NUMBER, phone.getNumber());
        if (phone.getType().equals(ContactProtos.PhoneType.PhoneType_Custom)) {
            values.put(Phone.TYPE, Phone.TYPE_CUSTOM);
            values.put(Phone.LABEL, phone.getLabel());
        } else {
            values.put(Phone.TYPE, phoneTypeToInt(phone.getType()));
        }
        return newInsertBuilder(Phone.CONTENT_ITEM_TYPE, rawContact)
                .withValues(values)
                .build();
    }

    /**
     * Builds the same values as buildPhoneOperation but names an existing raw contact by its
     * literal ID instead of a batch index; it follows a delete of the old phone rows.
     */
    private static ContentProviderOperation buildPhoneUpdate(final long rawContact, final ContactProtos.PhoneNumber phone) {
        ContentValues values = new ContentValues();
        values.put(Phone.NUMBER, phone.getNumber());
        if (phone.getType().equals(ContactProtos.PhoneType.PhoneType_Custom)) {
            values.put(Phone.TYPE, Phone.TYPE_CUSTOM);
            values.put(Phone.LABEL, phone.getLabel());
        } else {
            values.put(Phone.TYPE, phoneTypeToInt(phone.getType()));
        }
        return newRawDataInsertBuilder(rawContact, Phone.CONTENT_ITEM_TYPE)
                .withValues(values)
                .build();
    }

    /**
     * Custom address types also store a label column; others store only the mapped type.
     */
    private static ContentProviderOperation buildAddressOperation(final ContactProtos.Address address, final int rawContact) {
        ContentValues values = new ContentValues();
        values.put(StructuredPostal.FORMATTED_ADDRESS, address.getLabel());
        if (address.getType().equals(ContactProtos.AddressType.AddressType_Custom)) {
            values.put(StructuredPostal.TYPE, addressTypeToInt(ContactProtos.AddressType.AddressType_Custom));
            values.put(StructuredPostal.LABEL, address.getAddress());
        } else {
            values.put(StructuredPostal.TYPE, addressTypeToInt(address.getType()));
        }
        return newInsertBuilder(StructuredPostal.CONTENT_ITEM_TYPE, rawContact)
                .withValues(values)
                .build();
    }

    /**
     * Literal raw contact ID variant of buildAddressOperation, used after the old postal rows are
     * deleted.
     */
    private static ContentProviderOperation buildAddressUpdate(final long rawContact, final ContactProtos.Address address) {
        ContentValues values = new ContentValues();
        values.put(StructuredPostal.FORMATTED_ADDRESS, address.getLabel());
        if (address.getType().equals(ContactProtos.AddressType.AddressType_Custom)) {
            values.put(StructuredPostal.TYPE, addressTypeToInt(ContactProtos.AddressType.AddressType_Custom));
            values.put(StructuredPostal.LABEL, address.getAddress());
        } else {
            values.put(StructuredPostal.TYPE, addressTypeToInt(address.getType()));
        }
        return newRawDataInsertBuilder(rawContact, StructuredPostal.CONTENT_ITEM_TYPE)
                .withValues(values)
                .build();
    }

    /**
     * Email types use the address type enum and its mapping; both branches write the same TYPE,
     * and only the custom branch adds a LABEL.
     */
    private static ContentProviderOperation buildEmailOperation(final ContactProtos.Location email, final int rawContact) {
        ContentValues values = new ContentValues();
        values.put(Email.ADDRESS, email.getLabel());
        if (email.getType().equals(ContactProtos.AddressType.AddressType_Custom)) {
            values.put(Email.TYPE, addressTypeToInt(email.getType()));
            values.put(Email.LABEL, email.getLocation());
        } else {
            values.put(Email.TYPE, addressTypeToInt(email.getType()));
        }
        return newInsertBuilder(Email.CONTENT_ITEM_TYPE, rawContact)
                .withValues(values)
                .build();
    }

    /**
     * Literal raw contact ID variant of buildEmailOperation.
     */
    private static ContentProviderOperation buildEmailUpdate(final long rawContact, final ContactProtos.Location email) {
        ContentValues values = new ContentValues();
        values.put(Email.ADDRESS, email.getLabel());
        if (email.getType().equals(ContactProtos.AddressType.AddressType_Custom)) {
            values.put(Email.TYPE, addressTypeToInt(email.getType()));
            values.put(Email.LABEL, email.getLocation());
        } else {
            values.put(Email.TYPE, addressTypeToInt(email.getType()));
        }
        return newRawDataInsertBuilder(rawContact, Email.CONTENT_ITEM_TYPE)
                .withValues(values)
                .build();
    }

    /**
     * Adds a membership row for an existing raw contact only if the feed group can be matched to a
     * device group; its GROUP_ROW_ID is that device group's account ID. Without a match nothing is
     * added.
     */
    private static void addGroupMembershipUpdate(final long rawContact, final List<ContentProviderOperation> batch, final ContactProtos.AccountInfo group, final Map<Long, ContactProtos.AccountInfo> groups) {
        final ContactProtos.AccountInfo existingGroup = findGroup(group.getAccountExtra(), group.getAccountNote(), groups);
        if (existingGroup != null) {
            batch.add(newRawDataInsertBuilder(rawContact, GroupMembership.CONTENT_ITEM_TYPE)
                    .withValue(GroupMembership.GROUP_ROW_ID, existingGroup.getAccountId())
                    .build());
        }
    }

    /**
     * Same lookup as addGroupMembershipUpdate, but the row refers back to a raw contact inserted
     * earlier in the same batch.
     */
    private static void addGroupMembershipOperation(List<ContentProviderOperation> batch, final ContactProtos.AccountInfo group, final Map<Long, ContactProtos.AccountInfo> groups, final Map<Long, ContactProtos.AccountInfo> existingGroups, final int rawContact) {
        final ContactProtos.AccountInfo existingGroup = findGroup(group.getAccountExtra(), group.getAccountNote(), groups);
        if (existingGroup != null) {
            batch.add(newInsertBuilder(GroupMembership.CONTENT_ITEM_TYPE, rawContact)
                    .withValue(GroupMembership.GROUP_ROW_ID, existingGroup.getAccountId())
                    .build());
        }
    }

    /**
     * imTypeToInt has no case for IMType_Custom, so custom entries get the fallback -1, which
     * equals the platform's Im.PROTOCOL_CUSTOM. CUSTOM_PROTOCOL then carries the account text.
     */
    private static ContentProviderOperation buildImOperation(final ContactProtos.InstantMessenger im, final int rawContact) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
        values.put(Im.DATA, im.getLabel());
        values.put(Im.PROTOCOL, imTypeToInt(im.getType()));
        if (im.getType().equals(ContactProtos.IMType.IMType_Custom))
            values.put(Im.CUSTOM_PROTOCOL, im.getAccount());
        return newInsertBuilder(Im.CONTENT_ITEM_TYPE, rawContact)
                .withValues(values)
                .build();
    }

    /**
     * Literal raw contact ID variant of buildImOperation.
     */
    private static ContentProviderOperation buildImUpdate(final long rawContact, final ContactProtos.InstantMessenger im) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
        values.put(Im.DATA, im.getLabel());
        values.put(Im.PROTOCOL, imTypeToInt(im.getType()));
        if (im.getType().equals(ContactProtos.IMType.IMType_Custom))
            values.put(Im.CUSTOM_PROTOCOL, im.getAccount());
        return newRawDataInsertBuilder(rawContact, Im.CONTENT_ITEM_TYPE)
                .withValues(values)
                .build();
    }

    /**
     * Single-column nickname row; the caller has already skipped empty names.
     */
    private static ContentProviderOperation buildNicknameOperation(final String nickname, final int rawContact) {
        return newInsertBuilder(Nickname.CONTENT_ITEM_TYPE, rawContact)
                .withValue(Nickname.NAME, nickname)
                .build();
    }

    private static ContentProviderOperation buildWebsiteOperation(final String website, final int rawContact) {
        return newInsertBuilder(Website.CONTENT_ITEM_TYPE, rawContact).withValue(Website.URL, website)
                .build();
    }

    /**
     * One website row per label, inserted after the old website rows of the raw contact are
     * deleted.
     */
    private static ContentProviderOperation buildWebsiteUpdate(final long rawContact, final String website) {
        return newRawDataInsertBuilder(rawContact, Website.CONTENT_ITEM_TYPE).withValue(Website.URL, website)
                .build();
    }

    /**
     * LABEL is written only for the custom date type; other types rely on the mapped TYPE constant
     * alone.
     */
    private static ContentProviderOperation buildEventOperation(final ContactProtos.ImportantDate date, final int rawContact) {
        ContentValues values = new ContentValues();
        values.put(Event.START_DATE, date.getLabel());
        values.put(Event.TYPE, dateTypeToInt(date.getType()));
        if (date.getType().equals(ContactProtos.ImportantDateType.ImportantDateType_Custom))
            values.put(Event.LABEL, date.getDate());
        return newInsertBuilder(Event.CONTENT_ITEM_TYPE, rawContact).withValues(values)
                .build();
    }

    /**
     * Literal raw contact ID variant of buildEventOperation.
     */
    private static ContentProviderOperation buildEventUpdate(final long rawContact, final ContactProtos.ImportantDate date) {
        ContentValues values = new ContentValues();
        values.put(Event.START_DATE, date.getLabel());
        values.put(Event.TYPE, dateTypeToInt(date.getType()));
        if (date.getType().equals(ContactProtos.ImportantDateType.ImportantDateType_Custom))
            values.put(Event.LABEL, date.getDate());
        return newRawDataInsertBuilder(rawContact, Event.CONTENT_ITEM_TYPE).withValues(values)
                .build();
    }

    /**
     * Custom relation types add a LABEL; all types store the relation value in NAME.
     */
    private static ContentProviderOperation buildRelationOperation(final ContactProtos.Relation relation, final int rawContact) {
        ContentValues values = new ContentValues();
        values.put(Relation.NAME, relation.getRelationValue());
        values.put(Relation.TYPE, relationTypeToInt(relation.getType()));
        if (relation.getType().equals(ContactProtos.RelationType.RelationType_Custom))
            values.put(Relation.LABEL, relation.getRelationName());
        return newInsertBuilder(Relation.CONTENT_ITEM_TYPE, rawContact).withValues(values)
                .build();
    }

    /**
     * Literal raw contact ID variant of buildRelationOperation.
     */
    private static ContentProviderOperation buildRelationUpdate(final long rawContact, final ContactProtos.Relation relation) {
        ContentValues values = new ContentValues();
        values.put(Relation.NAME, relation.getRelationValue());
        values.put(Relation.TYPE, relationTypeToInt(relation.getType()));
        if (relation.getType().equals(ContactProtos.RelationType.RelationType_Custom))
            values.put(Relation.LABEL, relation.getRelationName());
        return newRawDataInsertBuilder(rawContact, Relation.CONTENT_ITEM_TYPE).withValues(values)
                .build();
    }

    /**
     * Writes the two name fields as company and title of one Organization row.
     */
    private static ContentProviderOperation buildOrganizationOperation(final ContactProtos.Name name, final int rawContact) {
        ContentValues values = new ContentValues();
        values.put(Organization.COMPANY, name.getFirstName());
        values.put(Organization.TITLE, name.getLastName());
        return newInsertBuilder(Organization.CONTENT_ITEM_TYPE, rawContact).withValues(values)
                .build();
    }

    /**
     * Literal raw contact ID variant of buildOrganizationOperation; the diff path deletes old
     * organization rows first.
     */
    private static ContentProviderOperation buildOrganizationUpdate(final long rawContact, final ContactProtos.Name name) {
        ContentValues values = new ContentValues();
        values.put(Organization.COMPANY, name.getFirstName());
        values.put(Organization.TITLE, name.getLastName());
        return newRawDataInsertBuilder(rawContact, Organization.CONTENT_ITEM_TYPE).withValues(values)
                .build();
    }

    /**
     * Base for data rows of a raw contact inserted in the same batch: RAW_CONTACT_ID is filled at
     * apply time from the result of the operation at index rawContact. withYieldAllowed lets the
     * provider yield between operations during a long batch.
     */
    private static Builder newInsertBuilder(final String mimeType, final int rawContact) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withYieldAllowed(true)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContact);
    }

    /**
     * Base for data rows of a raw contact that already exists: RAW_CONTACT_ID is set to the given
     * value directly, so no back-reference is involved.
     */
    private static Builder newRawDataInsertBuilder(final long rawContact, final String mimeType) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withYieldAllowed(true)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContact);
    }

    /**
     * Deletes every data row of one MIME type for one raw contact, passing both values as
     * selection arguments instead of joining them into the SQL text.
     */
    private static Builder newDataDeleteBuilder(final long rawContact, final String mimeType)
        {
            return ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                    .withYieldAllowed(true)
                    .withSelection(ContactsContract.Data.MIMETYPE + "=? and " + ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID + "=?",
                            new String[] {mimeType, String.valueOf(rawContact)});
        }

    /**
     * Identifies a new group by SYSTEM_ID when the account extra is non-empty, and by TITLE
     * otherwise; only one of the two columns is ever set. These are the same two fields findGroup
     * matches on.
     */
    private static ContentProviderOperation buildGroupInsert(final ContactProtos.AccountInfo group) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(group.getAccountExtra()))
            values.put(ContactsContract.Groups.SYSTEM_ID, group.getAccountExtra());
        else
            values.put(ContactsContract.Groups.TITLE, group.getAccountNote());
        return ContentProviderOperation.newInsert(ContactsContract.Groups.CONTENT_URI)
                .withValues(values)
                .withYieldAllowed(true)
                .build();
    }

    /**
     * Inserts each feed group that findGroup cannot match among the groups already on the device,
     * all in one batch. If every group exists, an empty batch is applied. Failures are printed and
     * not rethrown, so syncContacts carries on either way.
     */
    static void syncGroups(final Context context, final Map<Long, ContactProtos.AccountInfo> groups) {
        final Map<Long, ContactProtos.AccountInfo> existingGroups = ContactsReader.loadGroups(context);
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        for (final ContactProtos.AccountInfo group: groups.values()) {
            if (findGroup(group.getAccountExtra(), group.getAccountNote(), existingGroups) == null)
                batch.add(buildGroupInsert(group));
        }
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, batch);
        } catch (final RemoteException e) {
            e.printStackTrace();
        } catch (final OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * The raw contact insert carries an empty ContentValues, so no column is set explicitly; data
     * rows find it through its index in the batch.
     */
    private static ContentProviderOperation buildRawContactInsert() {
        final PassportService2 passport = ServiceLocator.getInstance().getService(PassportService2.class);
        String account = passport.getSessionToken()+"@valdatra";
        ContentValues values = new ContentValues();
        return ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValues(values)
                .withYieldAllowed(true)
                .build();
    }

    /**
     * Maps feed phone types to Phone.TYPE_* constants; any constant without a case returns -1,
     * which callers store as is.
     */
    static private int phoneTypeToInt(final ContactProtos.PhoneType type) {
        switch (type) {
            case PhoneType_Home:
                return Phone.TYPE_HOME;
            case PhoneType_Home_Fax:
                return Phone.TYPE_FAX_HOME;
            case PhoneType_Mobile:
                return Phone.TYPE_MOBILE;
            case PhoneType_Work:
                return Phone.TYPE_WORK;
            case PhoneType_Work_Fax:
                return Phone.TYPE_FAX_WORK;
            case PhoneType_Pager:
                return Phone.TYPE_PAGER;
            case PhoneType_Other:
                return Phone.TYPE_OTHER;
            case PhoneType_Callback:
                return Phone.TYPE_CALLBACK;
            case PhoneType_Car:
                return Phone.TYPE_CAR;
            case PhoneType_CompanyMain:
                return Phone.TYPE_COMPANY_MAIN;
            case PhoneType_ISDN:
                return Phone.TYPE_ISDN;
            case PhoneType_Main:
                return Phone.TYPE_MAIN;
            case PhoneType_OtherFax:
                return Phone.TYPE_OTHER_FAX;
            case PhoneType_Radio:
                return Phone.TYPE_RADIO;
            case PhoneType_TeleX:
                return Phone.TYPE_TELEX;
            case PhoneType_TYY_TDD:
                return Phone.TYPE_TTY_TDD;
            case PhoneType_WorkMobile:
                return Phone.TYPE_WORK_MOBILE;
            case PhoneType_WorkPager:
                return Phone.TYPE_WORK_PAGER;
            case PhoneType_Assistant:
                return Phone.TYPE_ASSISTANT;
            case PhoneType_MMS:
                return Phone.TYPE_MMS;
            case PhoneType_Custom:
                return Phone.TYPE_CUSTOM;
        }
        return -1;
    }

    /**
     * Maps address types to StructuredPostal constants, which Email also uses for its types;
     * unlisted constants give -1.
     */
    static private int addressTypeToInt(final ContactProtos.AddressType type) {
        switch (type) {
            case AddressType_Custom:
                return StructuredPostal.TYPE_CUSTOM;
            case AddressType_Home:
                return StructuredPostal.TYPE_HOME;
            case AddressType_Work:
                return StructuredPostal.TYPE_WORK;
            case AddressType_Other:
                return StructuredPostal.TYPE_OTHER;
        }
        return -1;
    }

    /**
     * Maps IM types to Im protocol constants; IMType_Custom and any other unlisted constant fall
     * through to -1.
     */
    static private int imTypeToInt(final ContactProtos.IMType type) {
        switch (type) {
            case IMType_AIM:
                return Im.PROTOCOL_AIM;
            case IMType_GoogleTalk:
                return Im.PROTOCOL_GOOGLE_TALK;
            case IMType_ICQ:
                return Im.PROTOCOL_ICQ;
            case IMType_Jabber:
                return Im.PROTOCOL_JABBER;
            case IMType_NetMeeting:
                return Im.PROTOCOL_NETMEETING;
            case IMType_QQ:
                return Im.PROTOCOL_QQ;
            case IMType_Skype:
                return Im.PROTOCOL_SKYPE;
            case IMType_Yahoo:
                return Im.PROTOCOL_YAHOO;
            case IMType_Windows_Live:
                return Im.PROTOCOL_MSN;
        }
        return -1;
    }

    /**
     * Maps date types to Event constants; unlisted constants give -1.
     */
    static private int dateTypeToInt(final ContactProtos.ImportantDateType type) {
        switch (type) {
            case ImportantDateType_Custom:
                return Event.TYPE_CUSTOM;
            case ImportantDateType_Anniversary:
                return Event.TYPE_ANNIVERSARY;
            case ImportantDateType_BirthDate:
                return Event.TYPE_BIRTHDAY;
            case ImportantDateType_Other:
                return Event.TYPE_OTHER;
        }
        return -1;
    }

    /**
     * Maps relation types to Relation constants; unlisted constants give -1.
     */
    static private int relationTypeToInt(final ContactProtos.RelationType type) {
        switch (type) {
            case RelationType_Custom:
                return Relation.TYPE_CUSTOM;
            case RelationType_Assistant:
                return Relation.TYPE_ASSISTANT;
            case RelationType_Brother:
                return Relation.TYPE_BROTHER;
            case RelationType_Child:
                return Relation.TYPE_CHILD;
            case RelationType_Domestic_Parterner:
                return Relation.TYPE_DOMESTIC_PARTNER;
            case RelationType_Father:
                return Relation.TYPE_FATHER;
            case RelationType_Friend:
                return Relation.TYPE_FRIEND;
            case RelationType_Manager:
                return Relation.TYPE_MANAGER;
            case RelationType_Mother:
                return Relation.TYPE_MOTHER;
            case RelationType_Parent:
                return Relation.TYPE_PARENT;
            case RelationType_Parterner:
                return Relation.TYPE_PARTNER;
            case RelationType_Referred_by:
                return Relation.TYPE_REFERRED_BY;
            case RelationType_Relative:
                return Relation.TYPE_RELATIVE;
            case RelationType_Sister:
                return Relation.TYPE_SISTER;
            case RelationType_Spouse:
                return Relation.TYPE_SPOUSE;
        }
        return -1;
    }
}
