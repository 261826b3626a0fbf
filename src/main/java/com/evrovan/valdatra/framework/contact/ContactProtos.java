/*
 * Defines the message types of a contact book on top of the protobuf-lite runtime, along with the
 * enums that turn wire numbers into types. A ContactBook holds a map from long keys to AccountInfo
 * records and a list of Contact records. Each Contact nests a Name and a ContactDetail and holds
 * repeated phones, locations, addresses, messaging accounts, labels, dates, relations and group
 * ids. Every message keeps a frozen shared default instance, and builders start from that default
 * and copy it before their first change. For each message, writeTo and getSerializedSize must
 * agree field for field, and dynamicMethod answers the runtime's requests for instances, builders,
 * freezing, merging, stream parsing and the parser.
 */
package com.evrovan.valdatra.framework.contact;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds only nested types and has no state or methods of its own. All message classes below follow
 * one pattern. A change to any field number must be made in writeTo, in getSerializedSize and in
 * the MERGE_FROM_STREAM switch together, or encoding and decoding stop matching.
 */
public final class ContactProtos {

    /**
     * Top-level record. Field 1 is a map from a long key to an AccountInfo, and field 2 is a
     * repeated Contact. Instances come from ContactBookBuilder or from parseFrom. The default
     * instance is frozen by the static block at the end of the class and is shared by every
     * builder.
     */
    public static final class ContactBook extends GeneratedMessageLite<ContactBook, ContactBook.ContactBookBuilder> implements ContactBookOrBuilder {
        /**
         * Shared empty message. GET_DEFAULT_INSTANCE returns it, and each builder starts from it.
         * It is made immutable once class initialization reaches the static block at the end of
         * the class.
         */
        private static final ContactBook DEFAULT_INSTANCE = new ContactBook();
        /**
         * Created lazily under the class lock in GET_PARSER. Because the field is volatile, a
         * thread that reads it as non-null also sees a fully constructed parser.
         */
        private static volatile Parser<ContactBook> parser;
        /**
         * Starts as the shared empty list from emptyProtobufList, which is not modifiable. Every
         * write path first replaces it with a mutable copy: ensureContactsIsMutable for builders,
         * and the inline check in the stream merge.
         */
        private Internal.ProtobufList<Contact> contacts = emptyProtobufList();
        /**
         * Starts as the shared empty map field, for which isMutable() is false.
         * internalGetMutableAccounts and the stream merge both swap in a mutable copy before any
         * put.
         */
        private MapFieldLite<Long, AccountInfo> accounts = MapFieldLite.emptyMapField();

        /**
         * Keeps the map-entry prototype in its own nested class. By Java's class initialization
         * rules, the entry is built when the holder is first touched, not when ContactBook itself
         * is initialized.
         */
        private static final class AccountsDefaultEntryHolder {
            /**
             * Describes one map element as a key of type int64 that defaults to 0 and a message
             * value that defaults to the empty AccountInfo. serializeTo, computeMessageSize and
             * parseInto all go through this one entry, so writing, sizing and reading use the same
             * key and value types.
             */
            static final MapEntryLite<Long, AccountInfo> defaultEntry = MapEntryLite.newDefaultInstance(WireFormat.FieldType.INT64, 0L, WireFormat.FieldType.MESSAGE, AccountInfo.getDefaultInstance());
        }

        /**
         * Private, so instances come only from DEFAULT_INSTANCE, from NEW_MUTABLE_INSTANCE and
         * from builders.
         */
        private ContactBook() {
        }

        /**
         * Read path. Returns the field as it stands, which may be the frozen shared empty map or a
         * map frozen by MAKE_IMMUTABLE.
         */
        private MapFieldLite<Long, AccountInfo> internalGetAccounts() {
            return this.accounts;
        }

        /**
         * Copy on first write. If the current map is frozen, a mutable copy replaces the field,
         * and that copy is returned for the caller to write into. A reference taken before this
         * call may therefore point at the old, frozen map.
         */
        private MapFieldLite<Long, AccountInfo> internalGetMutableAccounts() {
            if (!this.accounts.isMutable()) {
                this.accounts = this.accounts.mutableCopy();
            }
            return this.accounts;
        }

        /**
         * Wraps the map held at the moment of the call in a read-only view, so a put through the
         * view throws UnsupportedOperationException. If internalGetMutableAccounts later replaces
         * the field with a copy, the view still wraps the old map.
         */
        public Map<Long, AccountInfo> getAccounts() {
            return Collections.unmodifiableMap(internalGetAccounts());
        }

        public AccountInfo getAccountOrDefault(long key, AccountInfo defaultValue) {
            MapFieldLite<Long, AccountInfo> internalGetAccounts = internalGetAccounts();
            // A key that is present returns its stored value, even when that value equals the
            // default AccountInfo. Only an absent key yields defaultValue. Example: with key 7
            // mapped and key 8 absent, getAccountOrDefault(8, d) returns d and
            // getAccountOrDefault(7, d) returns the stored record.
            return internalGetAccounts.containsKey(Long.valueOf(key)) ? internalGetAccounts.get(Long.valueOf(key)) : defaultValue;
        }

        /**
         * Private hook for ContactBookBuilder. Each call may first copy a frozen map, so the
         * builder must write through the returned map rather than through an earlier reference.
         */
        private Map<Long, AccountInfo> getMutableAccounts() {
            return internalGetMutableAccounts();
        }

        /**
         * Returns the live list, not a copy. Once the message has been frozen, adding to it
         * throws.
         */
        public List<Contact> getContactsList() {
            return this.contacts;
        }

        public int getContactsCount() {
            return this.contacts.size();
        }

        /**
         * Lists start as a shared immutable instance. Before adding, the list is replaced by a new
         * list from mutableCopy, so the shared one is never appended to.
         */
        private void ensureContactsIsMutable() {
            if (!this.contacts.isModifiable()) {
                this.contacts = mutableCopy(this.contacts);
            }
        }

        private void addContacts(Contact contact) {
            // getClass() serves as the null check. A null contact throws NullPointerException
            // before the list is copied or touched, so no null ever enters the list.
            contact.getClass();
            ensureContactsIsMutable();
            this.contacts.add(contact);
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Writes every map entry as field 1 and then every contact as field 2. The entries
            // come out in the map's own iteration order. getSerializedSize must sum exactly these
            // items for cached sizes to stay correct.
            for (Map.Entry<Long, AccountInfo> entry : internalGetAccounts().entrySet()) {
                // serializeTo writes tag 10 (field 1, length-delimited), then the entry's length,
                // then its key and value as a small nested message.
                AccountsDefaultEntryHolder.defaultEntry.serializeTo(output, 1, entry.getKey(), entry.getValue());
            }
            for (int i = 0; i < this.contacts.size(); i++) {
                // writeMessage writes tag 18, then the contact's size as a length prefix, then the
                // contact. The prefix is taken from the contact's own cached size.
                output.writeMessage(2, this.contacts.get(i));
            }
        }

        @Override
        public int getSerializedSize() {
            // memoizedSerializedSize holds -1 until the first computation. After that, the stored
            // value is returned without walking the fields again.
            int cachedSize = this.memoizedSerializedSize;
            int result = cachedSize;
            // Example: one account entry of 12 bytes and two contacts of 30 and 5 bytes give 12 +
            // 30 + 5 = 47. Each term already includes its tag and its length prefix.
            if (cachedSize == -1) {
                int size = 0;
                for (Map.Entry<Long, AccountInfo> entry : internalGetAccounts().entrySet()) {
                    size += AccountsDefaultEntryHolder.defaultEntry.computeMessageSize(1, entry.getKey(), entry.getValue());
                }
                for (int i = 0; i < this.contacts.size(); i++) {
                    size += CodedOutputStream.computeMessageSize(2, this.contacts.get(i));
                }
                this.memoizedSerializedSize = size;
                result = size;
            }
            return result;
        }

        /**
         * Reads the whole stream into a new book through the runtime's parseFrom, with
         * DEFAULT_INSTANCE as the prototype. Malformed input surfaces from MERGE_FROM_STREAM as an
         * InvalidProtocolBufferException that carries the partly filled message.
         */
        public static ContactBook parseFrom(InputStream inputStream) throws IOException {
            return parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        /**
         * Calls toBuilder on the frozen default, which gives a builder whose instance starts as
         * the empty book. The first setter detaches the builder from DEFAULT_INSTANCE before
         * anything is changed.
         */
        public static ContactBookBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object firstArg, Object secondArg) {
            Object result = this;
            switch (method) {
                // Fresh mutable message, which the runtime uses as the target when it parses or
                // copies.
                case NEW_MUTABLE_INSTANCE:
                    result = new ContactBook();
                    break;
                // No field is inspected here. The case returns DEFAULT_INSTANCE for every book,
                // whatever its content.
                case IS_INITIALIZED:
                    result = DEFAULT_INSTANCE;
                    break;
                // Freezes both containers in place, so later adds or puts throw. The result is
                // null because the call is made only for its effect.
                case MAKE_IMMUTABLE:
                    this.accounts.makeImmutable();
                    this.contacts.makeImmutable();
                    result = null;
                    break;
                // The new builder takes DEFAULT_INSTANCE in its constructor, not this message.
                case NEW_BUILDER:
                    result = new ContactBookBuilder();
                    break;
                case VISIT:
                    Visitor visitor = (Visitor) firstArg;
                    ContactBook contactBook = (ContactBook) secondArg;
                    // Combines this book with secondArg under the given visitor. visitMap and
                    // visitList receive both containers and return the one to keep, which may be a
                    // new object, so their results are assigned back to the fields.
                    this.accounts = visitor.visitMap(this.accounts, contactBook.internalGetAccounts());
                    this.contacts = visitor.visitList(this.contacts, contactBook.contacts);
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        break;
                    }
                    break;
                // Reads tag after tag from firstArg into this message until the input ends,
                // passing registry to nested reads. Known fields are added to what is already
                // present, so parsing into a non-empty book extends it rather than resetting it.
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) firstArg;
                    ExtensionRegistryLite registry = (ExtensionRegistryLite) secondArg;
                    boolean done = false;
                    while (!done) {
                        try {
                            try {
                                // Tag 0 marks the end of input. Unknown tags are skipped via
                                // skipField(tag), and a false result from skipField(tag) also stops the loop.
                                int tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    // Tag 10 is field 1 with wire type 2, which is one account map
                                    // entry. A repeated key replaces the value stored earlier,
                                    // because entries are put into the map one by one.
                                    case 10:
                                        // Same unfreeze step as internalGetMutableAccounts,
                                        // written out here. Without it, parseInto would write into
                                        // the frozen shared map.
                                        if (!this.accounts.isMutable()) {
                                            this.accounts = this.accounts.mutableCopy();
                                        }
                                        AccountsDefaultEntryHolder.defaultEntry.parseInto(this.accounts, input, registry);
                                        break;
                                    // Tag 18 is field 2 with wire type 2, which is one contact.
                                    case 18:
                                        if (!this.contacts.isModifiable()) {
                                            this.contacts = mutableCopy(this.contacts);
                                        }
                                        // readMessage reads only within the contact's length
                                        // prefix. Each occurrence becomes a new list element and
                                        // is not merged with earlier contacts.
                                        this.contacts.add(input.readMessage(Contact.parser(), registry));
                                        break;
                                    default:
                                        if (input.skipField(tag)) {
                                            break;
                                        } else {
                                            done = true;
                                            break;
                                        }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                // The partly filled message is attached before wrapping, so a
                                // caller can still see what was read before the failure.
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException ioException) {
                                // Other I/O failures become an InvalidProtocolBufferException with
                                // the same message, so callers handle a single exception type.
                                throw new RuntimeException(new InvalidProtocolBufferException(ioException.getMessage()).setUnfinishedMessage(this));
                            }
                        } catch (Throwable throwable) {
                            throw throwable;
                        }
                    }
                    // falls through so that the default instance is returned
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    // Double-checked lazy creation. The unsynchronized read skips the lock once
                    // the parser is set, and the second check under the lock keeps two threads
                    // from each installing their own parser.
                    if (parser == null) {
                        synchronized (ContactBook.class) {
                            if (parser == null) {
                                // The parser is bound to DEFAULT_INSTANCE, from which it takes the
                                // type of message to produce.
                                parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    // Returns directly rather than through result, so the final return below is
                    // not reached for this case.
                    return parser;
                default:
                    // Any request not listed above ends here with an exception.
                    throw new UnsupportedOperationException();
            }
            return result;
        }

        /**
         * Every setter calls copyOnWrite() on the builder before it modifies the wrapped message.
         */
        public static final class ContactBookBuilder extends GeneratedMessageLite.Builder<ContactBook, ContactBookBuilder> implements ContactBookOrBuilder {
            /**
             * Wraps the frozen DEFAULT_INSTANCE. Because of the copy step in each setter, the
             * shared default is never written to.
             */
            private ContactBookBuilder() {
                super(ContactBook.DEFAULT_INSTANCE);
            }

            public ContactBookBuilder putAllAccounts(Map<Long, AccountInfo> map) {
                copyOnWrite();
                // Copies every entry of map into the book's own map, and keys already present take
                // the new values. getMutableAccounts unfreezes the map first if it is still the
                // shared or frozen one.
                this.instance.getMutableAccounts().putAll(map);
                return this;
            }

            public ContactBookBuilder addContacts(Contact contact) {
                copyOnWrite();
                // Delegates to the message's private addContacts, which rejects a null contact
                // before it copies the list.
                this.instance.addContacts(contact);
                return this;
            }
        }

        static {
            // Runs after DEFAULT_INSTANCE and the other static fields exist. Freezing here makes
            // the shared default's containers reject writes, so no caller that obtains it can
            // alter what every builder starts from.
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    /**
     * Marker shared by the message and its builder. It declares nothing beyond
     * MessageLiteOrBuilder.
     */
    public interface ContactBookOrBuilder extends MessageLiteOrBuilder {
    }

    /**
     * One contact entry with fields 1 to 13: detail and name sub-messages, a display name, a note,
     * seven repeated lists, group ids and a timestamp. The sub-messages stay null until set, and
     * their getters substitute the default instances so that callers never receive null.
     */
    public static final class Contact extends GeneratedMessageLite<Contact, Contact.ContactBuilder> implements ContactOrBuilder {
        private static final Contact DEFAULT_INSTANCE = new Contact();
        private static volatile Parser<Contact> parser;
        private int bitField0;
        /**
         * Null means field 1 is absent. writeTo and getSerializedSize test for null, not for
         * emptiness, so an explicitly set empty detail is still written as tag 10 followed by
         * length 0, which takes 2 bytes.
         */
        private ContactDetail detail;
        private Internal.ProtobufList<PhoneNumber> phones = emptyProtobufList();
        private Internal.ProtobufList<Location> locations = emptyProtobufList();
        private Internal.ProtobufList<Address> addresses = emptyProtobufList();
        private Internal.ProtobufList<InstantMessenger> instantMessengers = emptyProtobufList();
        private Internal.ProtobufList<String> labels = emptyProtobufList();
        private Internal.ProtobufList<ImportantDate> importantDates = emptyProtobufList();
        private Internal.ProtobufList<Relation> relations = emptyProtobufList();
        /**
         * Primitive list of longs, so values are stored without boxing. It has its own shared
         * empty instance and follows the same copy-before-write rule as the object lists.
         */
        private Internal.LongList groupIds = emptyLongList();
        /**
         * Presence means non-empty. An empty displayName is neither written nor sized, so it reads
         * back the same as one that was never set.
         */
        private String displayName = "";
        /**
         * Same null-means-absent rule as detail, applied to field 3.
         */
        private Name name;
        private String note = "";
        /**
         * Zero means absent. writeTo leaves it off the wire, and a reader sees a missing field 13
         * as 0, so the value still round-trips.
         */
        private long timestamp;

        private Contact() {
        }

        public ContactDetail getDetail() {
            // Falls back to ContactDetail's shared, frozen default when no detail is held, so
            // callers can read sub-fields without a null check.
            return this.detail == null ? ContactDetail.getDefaultInstance() : this.detail;
        }

        private void setDetail(ContactDetail contactDetail) {
            // A null argument throws here, and the previous detail stays in place.
            contactDetail.getClass();
            this.detail = contactDetail;
        }

        public String getDisplayName() {
            return this.displayName;
        }

        private void setDisplayName(String str) {
            // getClass() is the null check. A null string throws NullPointerException, and
            // displayName keeps its old value.
            str.getClass();
            this.displayName = str;
        }

        public Name getName() {
            // Same null-to-default rule as getDetail, using Name's default instance.
            return this.name == null ? Name.getDefaultInstance() : this.name;
        }

        private void setName(Name name) {
            name.getClass();
            this.name = name;
        }

        public List<PhoneNumber> getPhonesList() {
            // Returns the stored list itself. After the message is frozen, any change to it
            // throws.
            return this.phones;
        }

        public int getPhonesCount() {
            return this.phones.size();
        }

        private void ensurePhonesIsMutable() {
            // Same copy-before-write rule as ContactBook's contacts list, applied to the phone
            // list.
            if (!this.phones.isModifiable()) {
                this.phones = mutableCopy(this.phones);
            }
        }

        private void addPhones(PhoneNumber phoneNumber) {
            phoneNumber.getClass();
            ensurePhonesIsMutable();
            this.phones.add(phoneNumber);
        }

        public List<Location> getLocationsList() {
            // Returns the stored list of Location messages, whose type field reuses AddressType.
            return this.locations;
        }

        public int getLocationsCount() {
            return this.locations.size();
        }

        private void ensureLocationsIsMutable() {
            if (!this.locations.isModifiable()) {
                this.locations = mutableCopy(this.locations);
            }
        }

        private void addLocations(Location location) {
            location.getClass();
            ensureLocationsIsMutable();
            this.locations.add(location);
        }

        public List<Address> getAddressesList() {
            // Returns the stored list of Address messages, in the order they were added or read.
            return this.addresses;
        }

        public int getAddressesCount() {
            return this.addresses.size();
        }

        private void ensureAddressesIsMutable() {
            if (!this.addresses.isModifiable()) {
                this.addresses = mutableCopy(this.addresses);
            }
        }

        private void addAddresses(Address address) {
            address.getClass();
            ensureAddressesIsMutable();
            this.addresses.add(address);
        }

        public List<InstantMessenger> getInstantMessengersList() {
            // Returns the stored list of InstantMessenger entries.
            return this.instantMessengers;
        }

        public int getInstantMessengersCount() {
            return this.instantMessengers.size();
        }

        private void ensureInstantMessengersIsMutable() {
            if (!this.instantMessengers.isModifiable()) {
                this.instantMessengers = mutableCopy(this.instantMessengers);
            }
        }

        private void addInstantMessengers(InstantMessenger instantMessenger) {
            instantMessenger.getClass();
            ensureInstantMessengersIsMutable();
            this.instantMessengers.add(instantMessenger);
        }

        public List<String> getLabelsList() {
            // Holds plain strings. Unlike the message lists, labels are sized without their
            // per-element tag in getSerializedSize, and a one-byte tag is then added per label.
            // Moving field 8 to a number whose tag needs two bytes would mean changing that count
            // as well.
            return this.labels;
        }

        public int getLabelsCount() {
            return this.labels.size();
        }

        private void ensureLabelsIsMutable() {
            if (!this.labels.isModifiable()) {
                this.labels = mutableCopy(this.labels);
            }
        }

        private void addLabels(String str) {
            // A null label throws before ensureLabelsIsMutable runs, so the list is not copied for
            // a call that fails.
            str.getClass();
            ensureLabelsIsMutable();
            this.labels.add(str);
        }

        public List<ImportantDate> getImportantDatesList() {
            // Returns the stored list of ImportantDate entries.
            return this.importantDates;
        }

        public int getImportantDatesCount() {
            return this.importantDates.size();
        }

        private void ensureImportantDatesIsMutable() {
            if (!this.importantDates.isModifiable()) {
                this.importantDates = mutableCopy(this.importantDates);
            }
        }

        private void addImportantDates(ImportantDate importantDate) {
            importantDate.getClass();
            ensureImportantDatesIsMutable();
            this.importantDates.add(importantDate);
        }

        public List<Relation> getRelationsList() {
            // Returns the stored list of Relation entries.
            return this.relations;
        }

        public int getRelationsCount() {
            return this.relations.size();
        }

        private void ensureRelationsIsMutable() {
            if (!this.relations.isModifiable()) {
                this.relations = mutableCopy(this.relations);
            }
        }

        private void addRelations(Relation relation) {
            relation.getClass();
            ensureRelationsIsMutable();
            this.relations.add(relation);
        }

        public String getNote() {
            // Returns the note, which is empty when field 11 was never set or was read as empty.
            return this.note;
        }

        private void setNote(String str) {
            str.getClass();
            this.note = str;
        }

        public List<Long> getGroupIdsList() {
            // Exposes the LongList through its List<Long> view, which boxes each value on access.
            // Code in this class reads the values with getLong to avoid that boxing.
            return this.groupIds;
        }

        public int getGroupIdsCount() {
            return this.groupIds.size();
        }

        private void ensureGroupIdsIsMutable() {
            if (!this.groupIds.isModifiable()) {
                this.groupIds = mutableCopy(this.groupIds);
            }
        }

        private void addGroupIds(long groupId) {
            // A primitive argument needs no null check. ensureGroupIdsIsMutable still runs first,
            // so the shared empty LongList is never appended to.
            ensureGroupIdsIsMutable();
            this.groupIds.addLong(groupId);
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        private void setTimestamp(long timestamp) {
            // Any long is accepted, including negatives. A negative value costs ten varint bytes
            // on the wire, because field 13 is written as int64.
            this.timestamp = timestamp;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Called for its side effect of filling the cached size. The returned number is not
            // needed here.
            getSerializedSize();
            if (this.detail != null) {
                // Fields go out in number order from 1 to 13, each only when present: sub-messages
                // when non-null, strings when non-empty, the timestamp when non-zero, and repeated
                // fields with one tag per element.
                output.writeMessage(1, getDetail());
            }
            if (!this.displayName.isEmpty()) {
                output.writeString(2, getDisplayName());
            }
            if (this.name != null) {
                output.writeMessage(3, getName());
            }
            for (int i = 0; i < this.phones.size(); i++) {
                output.writeMessage(4, this.phones.get(i));
            }
            for (int i = 0; i < this.locations.size(); i++) {
                output.writeMessage(5, this.locations.get(i));
            }
            for (int i = 0; i < this.addresses.size(); i++) {
                output.writeMessage(6, this.addresses.get(i));
            }
            for (int i = 0; i < this.instantMessengers.size(); i++) {
                output.writeMessage(7, this.instantMessengers.get(i));
            }
            for (int i = 0; i < this.labels.size(); i++) {
                // Each label is written as its own field 8 entry with tag 66, one after another.
                // Strings are never packed.
                output.writeString(8, this.labels.get(i));
            }
            for (int i = 0; i < this.importantDates.size(); i++) {
                output.writeMessage(9, this.importantDates.get(i));
            }
            for (int i = 0; i < this.relations.size(); i++) {
                output.writeMessage(10, this.relations.get(i));
            }
            if (!this.note.isEmpty()) {
                output.writeString(11, getNote());
            }
            for (int i = 0; i < this.groupIds.size(); i++) {
                // Each id is written with its own tag 96 (varint) and not as a single packed
                // block. MERGE_FROM_STREAM accepts both forms, so either can be read back.
                output.writeInt64(12, this.groupIds.getLong(i));
            }
            if (this.timestamp != 0) {
                // Zero is the default and is left off the wire. An absent field 13 reads back as
                // 0.
                output.writeInt64(13, this.timestamp);
            }
        }

        @Override
        public int getSerializedSize() {
            int cachedSize = this.memoizedSerializedSize;
            int result = cachedSize;
            // Sums the per-field sizes in the same order as writeTo. Each computeXSize call
            // includes the tag and, for length-delimited fields, the length prefix.
            if (cachedSize == -1) {
                int size = 0;
                if (this.detail != null) {
                    // size is still 0 at this point, so adding it to 0 amounts to a plain
                    // assignment.
                    size = 0 + CodedOutputStream.computeMessageSize(1, getDetail());
                }
                if (!this.displayName.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(2, getDisplayName());
                }
                if (this.name != null) {
                    size += CodedOutputStream.computeMessageSize(3, getName());
                }
                for (int i = 0; i < this.phones.size(); i++) {
                    size += CodedOutputStream.computeMessageSize(4, this.phones.get(i));
                }
                for (int i = 0; i < this.locations.size(); i++) {
                    size += CodedOutputStream.computeMessageSize(5, this.locations.get(i));
                }
                for (int i = 0; i < this.addresses.size(); i++) {
                    size += CodedOutputStream.computeMessageSize(6, this.addresses.get(i));
                }
                for (int i = 0; i < this.instantMessengers.size(); i++) {
                    size += CodedOutputStream.computeMessageSize(7, this.instantMessengers.get(i));
                }
                // Labels are sized without their tag, and the tag bytes are added once per element
                // afterwards. Tag 66 (field 8, wire type 2) fits in one byte, hence "* 1".
                // Example: three labels of 2, 3 and 4 encoded bytes give 9 + 3 = 12 before any
                // length prefixes counted by computeStringSizeNoTag.
                int labelsSize = 0;
                for (int i = 0; i < this.labels.size(); i++) {
                    labelsSize += CodedOutputStream.computeStringSizeNoTag(this.labels.get(i));
                }
                // getLabelsList() returns the same list as this.labels, so the tag count equals
                // the number of elements summed in the loop above, and an empty list adds no tag
                // bytes.
                int sizeWithLabels = size + labelsSize + (getLabelsList().size() * 1);
                for (int i = 0; i < this.importantDates.size(); i++) {
                    sizeWithLabels += CodedOutputStream.computeMessageSize(9, this.importantDates.get(i));
                }
                for (int i = 0; i < this.relations.size(); i++) {
                    sizeWithLabels += CodedOutputStream.computeMessageSize(10, this.relations.get(i));
                }
                if (!this.note.isEmpty()) {
                    sizeWithLabels += CodedOutputStream.computeStringSize(11, getNote());
                }
                int groupIdsSize = 0;
                // Sums each group id's varint length without its tag: 0 to 127 take 1 byte, 128 to
                // 16383 take 2, and any negative value takes 10. Example: ids 5, 300 and -1 give 1
                // + 2 + 10 = 13 bytes, and the three one-byte tags added below bring the total to
                // 16.
                for (int i = 0; i < this.groupIds.size(); i++) {
                    groupIdsSize += CodedOutputStream.computeInt64SizeNoTag(this.groupIds.getLong(i));
                }
                // This total must match the bytes writeTo writes field for field. If a field is added
                // to one method but not the other, the cached size becomes wrong.
                int totalSize = sizeWithLabels + groupIdsSize + (getGroupIdsList().size() * 1);
                if (this.timestamp != 0) {
                    // computeInt64Size includes the one-byte tag 104. Example: a timestamp of 1
                    // costs 2 bytes, while 2 to the power 35 needs a 6-byte varint and costs 7
                    // bytes in all.
                    totalSize += CodedOutputStream.computeInt64Size(13, this.timestamp);
                }
                this.memoizedSerializedSize = totalSize;
                result = totalSize;
            }
            return result;
        }

        public static ContactBuilder newBuilder() {
            // Starts from the empty default. detail and name stay null until a setter stores one.
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object firstArg, Object secondArg) {
            // Same request dispatch as ContactBook, extended to cover thirteen fields.
            Object result = this;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    result = new Contact();
                    break;
                case IS_INITIALIZED:
                    result = DEFAULT_INSTANCE;
                    break;
                case MAKE_IMMUTABLE:
                    // Freezes all eight repeated containers in place. Strings, longs and the two
                    // sub-message references are replaced rather than changed in place by the
                    // setters shown, so they need no freezing.
                    this.phones.makeImmutable();
                    this.locations.makeImmutable();
                    this.addresses.makeImmutable();
                    this.instantMessengers.makeImmutable();
                    this.labels.makeImmutable();
                    this.importantDates.makeImmutable();
                    this.relations.makeImmutable();
                    this.groupIds.makeImmutable();
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new ContactBuilder();
                    break;
                case VISIT:
                    Visitor visitor = (Visitor) firstArg;
                    Contact contact = (Contact) secondArg;
                    // visitMessage receives both sub-messages, either of which may be null, and
                    // returns the one to keep or a combination of the two.
                    this.detail = visitor.visitMessage(this.detail, contact.detail);
                    // The presence flags are the non-empty tests, so an empty displayName on
                    // secondArg counts as absent.
                    this.displayName = visitor.visitString(!this.displayName.isEmpty(), this.displayName, !contact.displayName.isEmpty(), contact.displayName);
                    this.name = visitor.visitMessage(this.name, contact.name);
                    // Each visitList call returns the list to keep, which may be a fresh one, and
                    // the result is stored back into the field.
                    this.phones = visitor.visitList(this.phones, contact.phones);
                    this.locations = visitor.visitList(this.locations, contact.locations);
                    this.addresses = visitor.visitList(this.addresses, contact.addresses);
                    this.instantMessengers = visitor.visitList(this.instantMessengers, contact.instantMessengers);
                    this.labels = visitor.visitList(this.labels, contact.labels);
                    this.importantDates = visitor.visitList(this.importantDates, contact.importantDates);
                    this.relations = visitor.visitList(this.relations, contact.relations);
                    // true ^ contact.note.isEmpty() equals !contact.note.isEmpty(), so presence of
                    // the note means non-empty, just as for displayName.
                    this.note = visitor.visitString(!this.note.isEmpty(), this.note, true ^ contact.note.isEmpty(), contact.note);
                    // visitLongList keeps the ids as primitives.
                    this.groupIds = visitor.visitLongList(this.groupIds, contact.groupIds);
                    // A zero timestamp counts as absent, which is the same rule writeTo uses.
                    this.timestamp = visitor.visitLong(this.timestamp != 0, this.timestamp, contact.timestamp != 0, contact.timestamp);
                    // Only the merge visitor MergeFromVisitor.INSTANCE also combines the bit field.
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        this.bitField0 |= contact.bitField0;
                        break;
                    }
                    break;
                // Each tag is (field number << 3) | wire type, with 2 for length-delimited data
                // and 0 for varints. Example: note is field 11, so 11 << 3 | 2 = 90, and timestamp
                // is field 13, so 13 << 3 | 0 = 104.
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) firstArg;
                    ExtensionRegistryLite registry = (ExtensionRegistryLite) secondArg;
                    boolean done = false;
                    while (!done) {
                        try {
                            try {
                                int tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    case 10:
                                        // Field 1 may occur more than once. An earlier detail is
                                        // held in a builder, the new copy is read on its own, and
                                        // the two are then merged. Later non-empty strings win,
                                        // and strings missing from the later copy survive.
                                        // Example: a first copy with prefix set and a second with
                                        // suffix set end with both set.
                                        ContactDetail.ContactDetailBuilder detailBuilder = this.detail != null ? this.detail.toBuilder() : null;
                                        this.detail = input.readMessage(ContactDetail.parser(), registry);
                                        if (detailBuilder != null) {
                                            detailBuilder.mergeFrom(this.detail);
                                            this.detail = detailBuilder.buildPartial();
                                            break;
                                        } else {
                                            break;
                                        }
                                    case 18:
                                        // readStringRequireUtf8 throws
                                        // InvalidProtocolBufferException on invalid UTF-8, and the
                                        // catch below wraps it. A later field 2 replaces an
                                        // earlier one.
                                        this.displayName = input.readStringRequireUtf8();
                                        break;
                                    case 26:
                                        // Same merge-on-repeat rule as field 1, applied to the
                                        // name sub-message in field 3.
                                        Name.NameBuilder nameBuilder = this.name != null ? this.name.toBuilder() : null;
                                        this.name = input.readMessage(Name.parser(), registry);
                                        if (nameBuilder != null) {
                                            nameBuilder.mergeFrom(this.name);
                                            this.name = nameBuilder.buildPartial();
                                            break;
                                        } else {
                                            break;
                                        }
                                    case 34:
                                        // Tag 34 is field 4, one phone entry. The list is unfrozen
                                        // only when an element is actually read.
                                        if (!this.phones.isModifiable()) {
                                            this.phones = mutableCopy(this.phones);
                                        }
                                        this.phones.add(input.readMessage(PhoneNumber.parser(), registry));
                                        break;
                                    case 42:
                                        // Tag 42 is field 5, one location entry, appended after
                                        // any earlier ones.
                                        if (!this.locations.isModifiable()) {
                                            this.locations = mutableCopy(this.locations);
                                        }
                                        this.locations.add(input.readMessage(Location.parser(), registry));
                                        break;
                                    case 50:
                                        // Tag 50 is field 6, one address entry.
                                        if (!this.addresses.isModifiable()) {
                                            this.addresses = mutableCopy(this.addresses);
                                        }
                                        this.addresses.add(input.readMessage(Address.parser(), registry));
                                        break;
                                    case 58:
                                        // Tag 58 is field 7, one messaging account entry.
                                        if (!this.instantMessengers.isModifiable()) {
                                            this.instantMessengers = mutableCopy(this.instantMessengers);
                                        }
                                        this.instantMessengers.add(input.readMessage(InstantMessenger.parser(), registry));
                                        break;
                                    case 66:
                                        // The label is read before the list is copied, so a failed
                                        // read leaves the labels field unchanged.
                                        String label = input.readStringRequireUtf8();
                                        if (!this.labels.isModifiable()) {
                                            this.labels = mutableCopy(this.labels);
                                        }
                                        this.labels.add(label);
                                        break;
                                    case 74:
                                        // Tag 74 is field 9, one important date.
                                        if (!this.importantDates.isModifiable()) {
                                            this.importantDates = mutableCopy(this.importantDates);
                                        }
                                        this.importantDates.add(input.readMessage(ImportantDate.parser(), registry));
                                        break;
                                    case 82:
                                        // Tag 82 is field 10, one relation.
                                        if (!this.relations.isModifiable()) {
                                            this.relations = mutableCopy(this.relations);
                                        }
                                        this.relations.add(input.readMessage(Relation.parser(), registry));
                                        break;
                                    case 90:
                                        // Tag 90 is field 11. A later note replaces an earlier
                                        // one.
                                        this.note = input.readStringRequireUtf8();
                                        break;
                                    case 96:
                                        // Tag 96 is field 12 as a single varint, which is the form
                                        // writeTo produces.
                                        if (!this.groupIds.isModifiable()) {
                                            this.groupIds = mutableCopy(this.groupIds);
                                        }
                                        this.groupIds.addLong(input.readInt64());
                                        break;
                                    case 98:
                                        // packed group ids
                                        int limit = input.pushLimit(input.readRawVarint32());
                                        // The copy is skipped for an empty block, so a zero-length
                                        // block leaves a frozen empty list in place.
                                        if (!this.groupIds.isModifiable() && input.getBytesUntilLimit() > 0) {
                                            this.groupIds = mutableCopy(this.groupIds);
                                        }
                                        while (input.getBytesUntilLimit() > 0) {
                                            this.groupIds.addLong(input.readInt64());
                                        }
                                        // The earlier limit returned by pushLimit is passed back here
                                        // once the block is consumed, so reading continues with
                                        // the rest of the enclosing message.
                                        input.popLimit(limit);
                                        break;
                                    case 104:
                                        // Tag 104 is field 13. readInt64 accepts any varint of up
                                        // to ten bytes, negatives included.
                                        this.timestamp = input.readInt64();
                                        break;
                                    default:
                                        // skipField consumes a field this class does not know and
                                        // returns true. It returns false on an end-group tag,
                                        // which ends this message's loop. The skipped bytes are
                                        // not stored anywhere, so re-encoding the contact omits
                                        // them.
                                        if (input.skipField(tag)) {
                                            break;
                                        } else {
                                            done = true;
                                            break;
                                        }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException ioException) {
                                throw new RuntimeException(new InvalidProtocolBufferException(ioException.getMessage()).setUnfinishedMessage(this));
                            }
                        } catch (Throwable throwable) {
                            throw throwable;
                        }
                    }
                    // falls through so that the default instance is returned
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    // Same double-checked lazy creation as in ContactBook, locked on
                    // Contact.class.
                    if (parser == null) {
                        synchronized (Contact.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
            return result;
        }

        /**
         * ContactBook's stream merge uses this to read each nested contact. getParserForType ends
         * in this class's GET_PARSER case.
         */
        public static Parser<Contact> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        /**
         * Each setter calls copyOnWrite and then a private setter on the wrapped instance, so null
         * checks happen in the message's own setters.
         */
        public static final class ContactBuilder extends GeneratedMessageLite.Builder<Contact, ContactBuilder> implements ContactOrBuilder {
            private ContactBuilder() {
                super(Contact.DEFAULT_INSTANCE);
            }

            /**
             * Replaces any earlier detail as a whole. Unlike a repeated field 1 in the stream,
             * nothing of the old value is kept.
             */
            public ContactBuilder setDetail(ContactDetail contactDetail) {
                copyOnWrite();
                this.instance.setDetail(contactDetail);
                return this;
            }

            public ContactBuilder setDisplayName(String str) {
                copyOnWrite();
                this.instance.setDisplayName(str);
                return this;
            }

            /**
             * Replaces the whole name. A later setName with an empty Name still leaves field 3
             * present.
             */
            public ContactBuilder setName(Name name) {
                copyOnWrite();
                this.instance.setName(name);
                return this;
            }

            /**
             * Appends one phone. Phones are kept in the order they are added, and nothing removes
             * duplicates.
             */
            public ContactBuilder addPhones(PhoneNumber phoneNumber) {
                copyOnWrite();
                this.instance.addPhones(phoneNumber);
                return this;
            }

            public ContactBuilder addLocations(Location location) {
                copyOnWrite();
                this.instance.addLocations(location);
                return this;
            }

            public ContactBuilder addAddresses(Address address) {
                copyOnWrite();
                this.instance.addAddresses(address);
                return this;
            }

            public ContactBuilder addInstantMessengers(InstantMessenger instantMessenger) {
                copyOnWrite();
                this.instance.addInstantMessengers(instantMessenger);
                return this;
            }

            /**
             * Duplicate labels are kept in order, and each is encoded as its own field 8 entry.
             */
            public ContactBuilder addLabels(String str) {
                copyOnWrite();
                this.instance.addLabels(str);
                return this;
            }

            public ContactBuilder addImportantDates(ImportantDate importantDate) {
                copyOnWrite();
                this.instance.addImportantDates(importantDate);
                return this;
            }

            public ContactBuilder addRelations(Relation relation) {
                copyOnWrite();
                this.instance.addRelations(relation);
                return this;
            }

            public ContactBuilder setNote(String str) {
                copyOnWrite();
                this.instance.setNote(str);
                return this;
            }

            /**
             * Appends the id. Adding the same id twice stores it twice, since the list keeps
             * duplicates.
             */
            public ContactBuilder addGroupIds(long groupId) {
                copyOnWrite();
                this.instance.addGroupIds(groupId);
                return this;
            }

            /**
             * Setting 0 makes field 13 absent for encoding.
             */
            public ContactBuilder setTimestamp(long timestamp) {
                copyOnWrite();
                this.instance.setTimestamp(timestamp);
                return this;
            }
        }

        static {
            // Freezes the eight empty lists of the shared default. Its detail and name stay null.
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    public interface ContactOrBuilder extends MessageLiteOrBuilder {
    }

    /**
     * Value type of ContactBook's accounts map: five strings and a long id, written in field order
     * from 1 to 6, with field 5 holding the id. It has no repeated fields.
     */
    public static final class AccountInfo extends GeneratedMessageLite<AccountInfo, AccountInfo.AccountInfoBuilder> implements AccountInfoOrBuilder {
        private static final AccountInfo DEFAULT_INSTANCE = new AccountInfo();
        private static volatile Parser<AccountInfo> parser;
        /**
         * Encoded as uint64 in field 5. A negative id is written as its 64-bit two's-complement
         * pattern in ten bytes, and readUInt64 reads it back unchanged.
         */
        private long accountId;
        private String accountName = "";
        private String accountValue = "";
        private String accountLabel = "";
        private String accountNote = "";
        private String accountExtra = "";

        private AccountInfo() {
        }

        public String getAccountName() {
            return this.accountName;
        }

        private void setAccountName(String str) {
            str.getClass();
            this.accountName = str;
        }

        public String getAccountValue() {
            return this.accountValue;
        }

        private void setAccountValue(String str) {
            str.getClass();
            this.accountValue = str;
        }

        public String getAccountLabel() {
            return this.accountLabel;
        }

        private void setAccountLabel(String str) {
            str.getClass();
            this.accountLabel = str;
        }

        public String getAccountNote() {
            return this.accountNote;
        }

        private void setAccountNote(String str) {
            str.getClass();
            this.accountNote = str;
        }

        public long getAccountId() {
            return this.accountId;
        }

        private void setAccountId(long accountId) {
            this.accountId = accountId;
        }

        public String getAccountExtra() {
            return this.accountExtra;
        }

        private void setAccountExtra(String str) {
            str.getClass();
            this.accountExtra = str;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Writes in field number order from 1 to 6, even though accountId is declared first
            // among the fields. Empty strings and a zero id are skipped.
            if (!this.accountName.isEmpty()) {
                output.writeString(1, getAccountName());
            }
            if (!this.accountValue.isEmpty()) {
                output.writeString(2, getAccountValue());
            }
            if (!this.accountLabel.isEmpty()) {
                output.writeString(3, getAccountLabel());
            }
            if (!this.accountNote.isEmpty()) {
                output.writeString(4, getAccountNote());
            }
            // Example: an id of 200 needs a 2-byte varint, so together with its one-byte tag 40 it
            // costs 3 bytes.
            if (this.accountId != 0) {
                output.writeUInt64(5, this.accountId);
            }
            if (!this.accountExtra.isEmpty()) {
                output.writeString(6, getAccountExtra());
            }
        }

        @Override
        public int getSerializedSize() {
            int cachedSize = this.memoizedSerializedSize;
            int result = cachedSize;
            // Example: with only accountName set, to a string of 4 UTF-8 bytes, the size is 1 tag
            // byte + 1 length byte + 4 = 6 bytes.
            if (cachedSize == -1) {
                int size = 0;
                if (!this.accountName.isEmpty()) {
                    size = 0 + CodedOutputStream.computeStringSize(1, getAccountName());
                }
                if (!this.accountValue.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(2, getAccountValue());
                }
                if (!this.accountLabel.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(3, getAccountLabel());
                }
                if (!this.accountNote.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(4, getAccountNote());
                }
                if (this.accountId != 0) {
                    size += CodedOutputStream.computeUInt64Size(5, this.accountId);
                }
                if (!this.accountExtra.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(6, getAccountExtra());
                }
                this.memoizedSerializedSize = size;
                result = size;
            }
            return result;
        }

        public static AccountInfoBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * ContactBook's map entry prototype uses this as the value default.
         */
        public static AccountInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object firstArg, Object secondArg) {
            Object result = this;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    result = new AccountInfo();
                    break;
                case IS_INITIALIZED:
                    result = DEFAULT_INSTANCE;
                    break;
                // Holds only strings and a long, all immutable already, so there is nothing to
                // freeze.
                case MAKE_IMMUTABLE:
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new AccountInfoBuilder();
                    break;
                case VISIT:
                    Visitor visitor = (Visitor) firstArg;
                    AccountInfo accountInfo = (AccountInfo) secondArg;
                    // Every field uses its non-default test as the presence flag: a non-empty
                    // string or a non-zero id.
                    this.accountName = visitor.visitString(!this.accountName.isEmpty(), this.accountName, !accountInfo.accountName.isEmpty(), accountInfo.accountName);
                    this.accountValue = visitor.visitString(!this.accountValue.isEmpty(), this.accountValue, !accountInfo.accountValue.isEmpty(), accountInfo.accountValue);
                    this.accountLabel = visitor.visitString(!this.accountLabel.isEmpty(), this.accountLabel, !accountInfo.accountLabel.isEmpty(), accountInfo.accountLabel);
                    this.accountNote = visitor.visitString(!this.accountNote.isEmpty(), this.accountNote, !accountInfo.accountNote.isEmpty(), accountInfo.accountNote);
                    this.accountId = visitor.visitLong(this.accountId != 0, this.accountId, accountInfo.accountId != 0, accountInfo.accountId);
                    this.accountExtra = visitor.visitString(!this.accountExtra.isEmpty(), this.accountExtra, true ^ accountInfo.accountExtra.isEmpty(), accountInfo.accountExtra);
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        break;
                    }
                    break;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) firstArg;
                    ExtensionRegistryLite registry = (ExtensionRegistryLite) secondArg;
                    boolean done = false;
                    while (!done) {
                        try {
                            try {
                                int tag = input.readTag();
                                // Tags 10, 18, 26, 34 and 50 are the string fields 1, 2, 3, 4 and
                                // 6. Tag 40 is field 5 as a varint.
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    case 10:
                                        this.accountName = input.readStringRequireUtf8();
                                        break;
                                    case 18:
                                        this.accountValue = input.readStringRequireUtf8();
                                        break;
                                    case 26:
                                        this.accountLabel = input.readStringRequireUtf8();
                                        break;
                                    case 34:
                                        this.accountNote = input.readStringRequireUtf8();
                                        break;
                                    case 40:
                                        // readUInt64 returns the raw 64 bits as a long, so a value
                                        // above Long.MAX_VALUE comes back negative.
                                        this.accountId = input.readUInt64();
                                        break;
                                    case 50:
                                        this.accountExtra = input.readStringRequireUtf8();
                                        break;
                                    default:
                                        if (input.skipField(tag)) {
                                            break;
                                        } else {
                                            done = true;
                                            break;
                                        }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException ioException) {
                                throw new RuntimeException(new InvalidProtocolBufferException(ioException.getMessage()).setUnfinishedMessage(this));
                            }
                        } catch (Throwable throwable) {
                            throw throwable;
                        }
                    }
                    // falls through so that the default instance is returned
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    if (parser == null) {
                        synchronized (AccountInfo.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
            return result;
        }

        public static final class AccountInfoBuilder extends GeneratedMessageLite.Builder<AccountInfo, AccountInfoBuilder> implements AccountInfoOrBuilder {
            private AccountInfoBuilder() {
                super(AccountInfo.DEFAULT_INSTANCE);
            }

            public AccountInfoBuilder setAccountName(String str) {
                copyOnWrite();
                this.instance.setAccountName(str);
                return this;
            }

            /**
             * Takes any long. A value of 0 stores the default and leaves field 5 off the wire.
             */
            public AccountInfoBuilder setAccountId(long accountId) {
                copyOnWrite();
                this.instance.setAccountId(accountId);
                return this;
            }

            public AccountInfoBuilder setAccountValue(String str) {
                copyOnWrite();
                this.instance.setAccountValue(str);
                return this;
            }

            public AccountInfoBuilder setAccountLabel(String str) {
                copyOnWrite();
                this.instance.setAccountLabel(str);
                return this;
            }

            public AccountInfoBuilder setAccountNote(String str) {
                copyOnWrite();
                this.instance.setAccountNote(str);
                return this;
            }

            public AccountInfoBuilder setAccountExtra(String str) {
                copyOnWrite();
                this.instance.setAccountExtra(str);
                return this;
            }
        }

        static {
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    public interface AccountInfoOrBuilder extends MessageLiteOrBuilder {
    }

    /**
     * Typed relation entry: an enum number in field 1, then the name and value strings in fields 2
     * and 3. The enum is kept as its raw int, so a number that has no RelationType constant
     * survives parsing and re-encoding.
     */
    public static final class Relation extends GeneratedMessageLite<Relation, Relation.RelationBuilder> implements RelationOrBuilder {
        private static final Relation DEFAULT_INSTANCE = new Relation();
        private static volatile Parser<Relation> parser;
        private String relationName = "";
        private String relationValue = "";
        /**
         * Raw wire number. 0 corresponds to RelationType_Custom, the default.
         */
        private int typeValue;

        private Relation() {
        }

        public RelationType getType() {
            // Maps the stored number through forNumber and turns a null result into UNRECOGNIZED.
            // Example: 3 gives RelationType_Domestic_Parterner, 40 gives UNRECOGNIZED, and -1
            // gives RelationType_Invalid.
            RelationType forNumber = RelationType.forNumber(this.typeValue);
            return forNumber == null ? RelationType.UNRECOGNIZED : forNumber;
        }

        private void setType(RelationType relationType) {
            relationType.getClass();
            // Stores the constant's getNumber(). A null constant is rejected first by getClass().
            this.typeValue = relationType.getNumber();
        }

        public String getRelationName() {
            return this.relationName;
        }

        private void setRelationName(String str) {
            str.getClass();
            this.relationName = str;
        }

        public String getRelationValue() {
            return this.relationValue;
        }

        private void setRelationValue(String str) {
            str.getClass();
            this.relationValue = str;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // RelationType_Custom has number 0, so a custom type is left off the wire and reads
            // back as 0.
            if (this.typeValue != RelationType.RelationType_Custom.getNumber()) {
                output.writeEnum(1, this.typeValue);
            }
            if (!this.relationName.isEmpty()) {
                output.writeString(2, getRelationName());
            }
            if (!this.relationValue.isEmpty()) {
                output.writeString(3, getRelationValue());
            }
        }

        @Override
        public int getSerializedSize() {
            int cachedSize = this.memoizedSerializedSize;
            int result = cachedSize;
            if (cachedSize == -1) {
                int size = 0;
                // computeEnumSize sizes the number as a varint. Values 1 to 127 take one byte plus
                // the one-byte tag, while RelationType_Invalid's -1 takes ten bytes plus the tag.
                if (this.typeValue != RelationType.RelationType_Custom.getNumber()) {
                    size = 0 + CodedOutputStream.computeEnumSize(1, this.typeValue);
                }
                if (!this.relationName.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(2, getRelationName());
                }
                if (!this.relationValue.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(3, getRelationValue());
                }
                this.memoizedSerializedSize = size;
                result = size;
            }
            return result;
        }

        public static RelationBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object firstArg, Object secondArg) {
            Object result = this;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    result = new Relation();
                    break;
                case IS_INITIALIZED:
                    result = DEFAULT_INSTANCE;
                    break;
                case MAKE_IMMUTABLE:
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new RelationBuilder();
                    break;
                case VISIT:
                    Visitor visitor = (Visitor) firstArg;
                    Relation relation = (Relation) secondArg;
                    // visitInt tests the raw numbers against 0, the same default that writeTo uses
                    // through RelationType_Custom.
                    this.typeValue = visitor.visitInt(this.typeValue != 0, this.typeValue, relation.typeValue != 0, relation.typeValue);
                    this.relationName = visitor.visitString(!this.relationName.isEmpty(), this.relationName, !relation.relationName.isEmpty(), relation.relationName);
                    this.relationValue = visitor.visitString(!this.relationValue.isEmpty(), this.relationValue, true ^ relation.relationValue.isEmpty(), relation.relationValue);
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        break;
                    }
                    break;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) firstArg;
                    ExtensionRegistryLite registry = (ExtensionRegistryLite) secondArg;
                    boolean done = false;
                    while (!done) {
                        try {
                            try {
                                int tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    case 8:
                                        // Tag 8 is field 1 as a varint. readEnum keeps the raw
                                        // number without checking it against RelationType.
                                        this.typeValue = input.readEnum();
                                        break;
                                    case 18:
                                        this.relationName = input.readStringRequireUtf8();
                                        break;
                                    case 26:
                                        this.relationValue = input.readStringRequireUtf8();
                                        break;
                                    default:
                                        if (input.skipField(tag)) {
                                            break;
                                        } else {
                                            done = true;
                                            break;
                                        }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException ioException) {
                                throw new RuntimeException(new InvalidProtocolBufferException(ioException.getMessage()).setUnfinishedMessage(this));
                            }
                        } catch (Throwable throwable) {
                            throw throwable;
                        }
                    }
                    // falls through so that the default instance is returned
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    if (parser == null) {
                        synchronized (Relation.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
            return result;
        }

        /**
         * Supplies Contact's stream merge with the reader for tag 82 entries.
         */
        public static Parser<Relation> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static final class RelationBuilder extends GeneratedMessageLite.Builder<Relation, RelationBuilder> implements RelationOrBuilder {
            private RelationBuilder() {
                super(Relation.DEFAULT_INSTANCE);
            }

            public RelationBuilder setType(RelationType relationType) {
                copyOnWrite();
                this.instance.setType(relationType);
                return this;
            }

            public RelationBuilder setRelationName(String str) {
                copyOnWrite();
                this.instance.setRelationName(str);
                return this;
            }

            public RelationBuilder setRelationValue(String str) {
                copyOnWrite();
                this.instance.setRelationValue(str);
                return this;
            }
        }

        static {
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    public interface RelationOrBuilder extends MessageLiteOrBuilder {
    }

    /**
     * Dated entry: an ImportantDateType number in field 1, then date and label strings in fields 2
     * and 3. The date is kept exactly as given, and no format is checked here.
     */
    public static final class ImportantDate extends GeneratedMessageLite<ImportantDate, ImportantDate.ImportantDateBuilder> implements ImportantDateOrBuilder {
        private static final ImportantDate DEFAULT_INSTANCE = new ImportantDate();
        private static volatile Parser<ImportantDate> parser;
        private String date = "";
        private String label = "";
        private int typeValue;

        private ImportantDate() {
        }

        public ImportantDateType getType() {
            // Example: 3 maps to ImportantDateType_BirthDate, and 4 has no constant and maps to
            // UNRECOGNIZED.
            ImportantDateType forNumber = ImportantDateType.forNumber(this.typeValue);
            return forNumber == null ? ImportantDateType.UNRECOGNIZED : forNumber;
        }

        private void setType(ImportantDateType importantDateType) {
            importantDateType.getClass();
            this.typeValue = importantDateType.getNumber();
        }

        public String getDate() {
            return this.date;
        }

        private void setDate(String str) {
            str.getClass();
            this.date = str;
        }

        public String getLabel() {
            return this.label;
        }

        private void setLabel(String str) {
            str.getClass();
            this.label = str;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Custom has number 0 and is not written. Any other type costs a one-byte tag plus its
            // varint.
            if (this.typeValue != ImportantDateType.ImportantDateType_Custom.getNumber()) {
                output.writeEnum(1, this.typeValue);
            }
            if (!this.date.isEmpty()) {
                output.writeString(2, getDate());
            }
            if (!this.label.isEmpty()) {
                output.writeString(3, getLabel());
            }
        }

        @Override
        public int getSerializedSize() {
            int cachedSize = this.memoizedSerializedSize;
            int result = cachedSize;
            // Example: type 1, a date of 10 UTF-8 bytes and no label give 2 + (1 + 1 + 10) = 14
            // bytes.
            if (cachedSize == -1) {
                int size = 0;
                if (this.typeValue != ImportantDateType.ImportantDateType_Custom.getNumber()) {
                    size = 0 + CodedOutputStream.computeEnumSize(1, this.typeValue);
                }
                if (!this.date.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(2, getDate());
                }
                if (!this.label.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(3, getLabel());
                }
                this.memoizedSerializedSize = size;
                result = size;
            }
            return result;
        }

        public static ImportantDateBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object firstArg, Object secondArg) {
            Object result = this;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    result = new ImportantDate();
                    break;
                case IS_INITIALIZED:
                    result = DEFAULT_INSTANCE;
                    break;
                case MAKE_IMMUTABLE:
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new ImportantDateBuilder();
                    break;
                case VISIT:
                    Visitor visitor = (Visitor) firstArg;
                    ImportantDate importantDate = (ImportantDate) secondArg;
                    // When merging, a custom type on secondArg counts as absent, so it does not
                    // override a type already set here.
                    this.typeValue = visitor.visitInt(this.typeValue != 0, this.typeValue, importantDate.typeValue != 0, importantDate.typeValue);
                    this.date = visitor.visitString(!this.date.isEmpty(), this.date, !importantDate.date.isEmpty(), importantDate.date);
                    this.label = visitor.visitString(!this.label.isEmpty(), this.label, true ^ importantDate.label.isEmpty(), importantDate.label);
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        break;
                    }
                    break;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) firstArg;
                    ExtensionRegistryLite registry = (ExtensionRegistryLite) secondArg;
                    boolean done = false;
                    while (!done) {
                        try {
                            try {
                                int tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    case 8:
                                        // Tags 8, 18 and 26 match fields 1 to 3 as writeTo writes
                                        // them.
                                        this.typeValue = input.readEnum();
                                        break;
                                    case 18:
                                        this.date = input.readStringRequireUtf8();
                                        break;
                                    case 26:
                                        this.label = input.readStringRequireUtf8();
                                        break;
                                    default:
                                        if (input.skipField(tag)) {
                                            break;
                                        } else {
                                            done = true;
                                            break;
                                        }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException ioException) {
                                throw new RuntimeException(new InvalidProtocolBufferException(ioException.getMessage()).setUnfinishedMessage(this));
                            }
                        } catch (Throwable throwable) {
                            throw throwable;
                        }
                    }
                    // falls through so that the default instance is returned
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    if (parser == null) {
                        synchronized (ImportantDate.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
            return result;
        }

        /**
         * Supplies Contact's stream merge with the reader for tag 74 entries.
         */
        public static Parser<ImportantDate> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static final class ImportantDateBuilder extends GeneratedMessageLite.Builder<ImportantDate, ImportantDateBuilder> implements ImportantDateOrBuilder {
            private ImportantDateBuilder() {
                super(ImportantDate.DEFAULT_INSTANCE);
            }

            public ImportantDateBuilder setDate(String str) {
                copyOnWrite();
                this.instance.setDate(str);
                return this;
            }

            public ImportantDateBuilder setType(ImportantDateType importantDateType) {
                copyOnWrite();
                this.instance.setType(importantDateType);
                return this;
            }

            public ImportantDateBuilder setLabel(String str) {
                copyOnWrite();
                this.instance.setLabel(str);
                return this;
            }
        }

        static {
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    public interface ImportantDateOrBuilder extends MessageLiteOrBuilder {
    }

    /**
     * Messaging account entry: an IMType number in field 1, then account and label strings. It has
     * the same layout and presence rules as Relation and ImportantDate, with IMType as the enum.
     */
    public static final class InstantMessenger extends GeneratedMessageLite<InstantMessenger, InstantMessenger.InstantMessengerBuilder> implements InstantMessengerOrBuilder {
        private static final InstantMessenger DEFAULT_INSTANCE = new InstantMessenger();
        private static volatile Parser<InstantMessenger> parser;
        private String account = "";
        private String label = "";
        private int typeValue;

        private InstantMessenger() {
        }

        public IMType getType() {
            // Numbers 0 to 10 and -1 map to constants, and any other number gives UNRECOGNIZED.
            IMType forNumber = IMType.forNumber(this.typeValue);
            return forNumber == null ? IMType.UNRECOGNIZED : forNumber;
        }

        private void setType(IMType imType) {
            imType.getClass();
            this.typeValue = imType.getNumber();
        }

        public String getAccount() {
            return this.account;
        }

        private void setAccount(String str) {
            str.getClass();
            this.account = str;
        }

        public String getLabel() {
            return this.label;
        }

        private void setLabel(String str) {
            str.getClass();
            this.label = str;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Custom (0) is omitted. Example: type 9 costs two bytes, tag 8 followed by the value
            // 9.
            if (this.typeValue != IMType.IMType_Custom.getNumber()) {
                output.writeEnum(1, this.typeValue);
            }
            if (!this.account.isEmpty()) {
                output.writeString(2, getAccount());
            }
            if (!this.label.isEmpty()) {
                output.writeString(3, getLabel());
            }
        }

        @Override
        public int getSerializedSize() {
            int cachedSize = this.memoizedSerializedSize;
            int result = cachedSize;
            // Same per-field sum as writeTo. An account string of 200 bytes needs a two-byte
            // length, so it adds 1 + 2 + 200 = 203 bytes.
            if (cachedSize == -1) {
                int size = 0;
                if (this.typeValue != IMType.IMType_Custom.getNumber()) {
                    size = 0 + CodedOutputStream.computeEnumSize(1, this.typeValue);
                }
                if (!this.account.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(2, getAccount());
                }
                if (!this.label.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(3, getLabel());
                }
                this.memoizedSerializedSize = size;
                result = size;
            }
            return result;
        }

        public static InstantMessengerBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object firstArg, Object secondArg) {
            Object result = this;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    result = new InstantMessenger();
                    break;
                case IS_INITIALIZED:
                    result = DEFAULT_INSTANCE;
                    break;
                case MAKE_IMMUTABLE:
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new InstantMessengerBuilder();
                    break;
                case VISIT:
                    Visitor visitor = (Visitor) firstArg;
                    InstantMessenger instantMessenger = (InstantMessenger) secondArg;
                    this.typeValue = visitor.visitInt(this.typeValue != 0, this.typeValue, instantMessenger.typeValue != 0, instantMessenger.typeValue);
                    this.account = visitor.visitString(!this.account.isEmpty(), this.account, !instantMessenger.account.isEmpty(), instantMessenger.account);
                    this.label = visitor.visitString(!this.label.isEmpty(), this.label, true ^ instantMessenger.label.isEmpty(), instantMessenger.label);
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        break;
                    }
                    break;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) firstArg;
                    ExtensionRegistryLite registry = (ExtensionRegistryLite) secondArg;
                    boolean done = false;
                    while (!done) {
                        try {
                            try {
                                int tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    case 8:
                                        // Any int is accepted from the wire, including numbers
                                        // IMType does not list. getType reports those as
                                        // UNRECOGNIZED.
                                        this.typeValue = input.readEnum();
                                        break;
                                    case 18:
                                        this.account = input.readStringRequireUtf8();
                                        break;
                                    case 26:
                                        this.label = input.readStringRequireUtf8();
                                        break;
                                    default:
                                        if (input.skipField(tag)) {
                                            break;
                                        } else {
                                            done = true;
                                            break;
                                        }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException ioException) {
                                throw new RuntimeException(new InvalidProtocolBufferException(ioException.getMessage()).setUnfinishedMessage(this));
                            }
                        } catch (Throwable throwable) {
                            throw throwable;
                        }
                    }
                    // falls through so that the default instance is returned
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    if (parser == null) {
                        synchronized (InstantMessenger.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
            return result;
        }

        /**
         * Supplies Contact's stream merge with the reader for tag 58 entries.
         */
        public static Parser<InstantMessenger> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static final class InstantMessengerBuilder extends GeneratedMessageLite.Builder<InstantMessenger, InstantMessengerBuilder> implements InstantMessengerOrBuilder {
            private InstantMessengerBuilder() {
                super(InstantMessenger.DEFAULT_INSTANCE);
            }

            public InstantMessengerBuilder setAccount(String str) {
                copyOnWrite();
                this.instance.setAccount(str);
                return this;
            }

            public InstantMessengerBuilder setType(IMType imType) {
                copyOnWrite();
                this.instance.setType(imType);
                return this;
            }

            public InstantMessengerBuilder setLabel(String str) {
                copyOnWrite();
                this.instance.setLabel(str);
                return this;
            }
        }

        static {
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    public interface InstantMessengerOrBuilder extends MessageLiteOrBuilder {
    }

    /**
     * Address entry: an AddressType number, the address text and a label in fields 1 to 3. The
     * address is held as a single string, and no structure is parsed from it.
     */
    public static final class Address extends GeneratedMessageLite<Address, Address.AddressBuilder> implements AddressOrBuilder {
        private static final Address DEFAULT_INSTANCE = new Address();
        private static volatile Parser<Address> parser;
        private String address = "";
        private String label = "";
        private int typeValue;

        private Address() {
        }

        public AddressType getType() {
            // Example: 4 gives AddressType_Home, and 5 gives UNRECOGNIZED.
            AddressType forNumber = AddressType.forNumber(this.typeValue);
            return forNumber == null ? AddressType.UNRECOGNIZED : forNumber;
        }

        private void setType(AddressType addressType) {
            addressType.getClass();
            this.typeValue = addressType.getNumber();
        }

        public String getAddress() {
            return this.address;
        }

        private void setAddress(String str) {
            str.getClass();
            this.address = str;
        }

        public String getLabel() {
            return this.label;
        }

        private void setLabel(String str) {
            str.getClass();
            this.label = str;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.typeValue != AddressType.AddressType_Custom.getNumber()) {
                output.writeEnum(1, this.typeValue);
            }
            if (!this.address.isEmpty()) {
                output.writeString(2, getAddress());
            }
            if (!this.label.isEmpty()) {
                output.writeString(3, getLabel());
            }
        }

        @Override
        public int getSerializedSize() {
            int cachedSize = this.memoizedSerializedSize;
            int result = cachedSize;
            // Example: a custom type, an address of 20 bytes and a label of 4 bytes give (1 + 1 +
            // 20) + (1 + 1 + 4) = 28 bytes, with the type contributing nothing.
            if (cachedSize == -1) {
                int size = 0;
                if (this.typeValue != AddressType.AddressType_Custom.getNumber()) {
                    size = 0 + CodedOutputStream.computeEnumSize(1, this.typeValue);
                }
                if (!this.address.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(2, getAddress());
                }
                if (!this.label.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(3, getLabel());
                }
                this.memoizedSerializedSize = size;
                result = size;
            }
            return result;
        }

        public static AddressBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object firstArg, Object secondArg) {
            Object result = this;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    result = new Address();
                    break;
                case IS_INITIALIZED:
                    result = DEFAULT_INSTANCE;
                    break;
                case MAKE_IMMUTABLE:
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new AddressBuilder();
                    break;
                case VISIT:
                    Visitor visitor = (Visitor) firstArg;
                    Address address = (Address) secondArg;
                    this.typeValue = visitor.visitInt(this.typeValue != 0, this.typeValue, address.typeValue != 0, address.typeValue);
                    this.address = visitor.visitString(!this.address.isEmpty(), this.address, !address.address.isEmpty(), address.address);
                    this.label = visitor.visitString(!this.label.isEmpty(), this.label, true ^ address.label.isEmpty(), address.label);
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        break;
                    }
                    break;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) firstArg;
                    ExtensionRegistryLite registry = (ExtensionRegistryLite) secondArg;
                    boolean done = false;
                    while (!done) {
                        try {
                            try {
                                int tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    case 8:
                                        this.typeValue = input.readEnum();
                                        break;
                                    case 18:
                                        this.address = input.readStringRequireUtf8();
                                        break;
                                    case 26:
                                        this.label = input.readStringRequireUtf8();
                                        break;
                                    default:
                                        if (input.skipField(tag)) {
                                            break;
                                        } else {
                                            done = true;
                                            break;
                                        }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException ioException) {
                                throw new RuntimeException(new InvalidProtocolBufferException(ioException.getMessage()).setUnfinishedMessage(this));
                            }
                        } catch (Throwable throwable) {
                            throw throwable;
                        }
                    }
                    // falls through so that the default instance is returned
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    if (parser == null) {
                        synchronized (Address.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
            return result;
        }

        /**
         * Supplies Contact's stream merge with the reader for tag 50 entries.
         */
        public static Parser<Address> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static final class AddressBuilder extends GeneratedMessageLite.Builder<Address, AddressBuilder> implements AddressOrBuilder {
            private AddressBuilder() {
                super(Address.DEFAULT_INSTANCE);
            }

            public AddressBuilder setType(AddressType addressType) {
                copyOnWrite();
                this.instance.setType(addressType);
                return this;
            }

            public AddressBuilder setAddress(String str) {
                copyOnWrite();
                this.instance.setAddress(str);
                return this;
            }

            public AddressBuilder setLabel(String str) {
                copyOnWrite();
                this.instance.setLabel(str);
                return this;
            }
        }

        static {
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    public interface AddressOrBuilder extends MessageLiteOrBuilder {
    }

    /**
     * Same three-field layout as Address, with a location string in field 2. Its type also uses
     * AddressType, so both share the same numbers and the same UNRECOGNIZED fallback.
     */
    public static final class Location extends GeneratedMessageLite<Location, Location.LocationBuilder> implements LocationOrBuilder {
        private static final Location DEFAULT_INSTANCE = new Location();
        private static volatile Parser<Location> parser;
        private String location = "";
        private String label = "";
        private int typeValue;

        private Location() {
        }

        public AddressType getType() {
            AddressType forNumber = AddressType.forNumber(this.typeValue);
            return forNumber == null ? AddressType.UNRECOGNIZED : forNumber;
        }

        private void setType(AddressType addressType) {
            addressType.getClass();
            this.typeValue = addressType.getNumber();
        }

        public String getLocation() {
            return this.location;
        }

        private void setLocation(String str) {
            str.getClass();
            this.location = str;
        }

        public String getLabel() {
            return this.label;
        }

        private void setLabel(String str) {
            str.getClass();
            this.label = str;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.typeValue != AddressType.AddressType_Custom.getNumber()) {
                output.writeEnum(1, this.typeValue);
            }
            if (!this.location.isEmpty()) {
                output.writeString(2, getLocation());
            }
            if (!this.label.isEmpty()) {
                output.writeString(3, getLabel());
            }
        }

        @Override
        public int getSerializedSize() {
            int cachedSize = this.memoizedSerializedSize;
            int result = cachedSize;
            if (cachedSize == -1) {
                int size = 0;
                // Example: type 2 adds 2 bytes, and a location string of 130 bytes adds 1 tag byte
                // + 2 length bytes + 130 = 133, since lengths above 127 need a two-byte varint.
                if (this.typeValue != AddressType.AddressType_Custom.getNumber()) {
                    size = 0 + CodedOutputStream.computeEnumSize(1, this.typeValue);
                }
                if (!this.location.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(2, getLocation());
                }
                if (!this.label.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(3, getLabel());
                }
                this.memoizedSerializedSize = size;
                result = size;
            }
            return result;
        }

        public static LocationBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object firstArg, Object secondArg) {
            Object result = this;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    result = new Location();
                    break;
                case IS_INITIALIZED:
                    result = DEFAULT_INSTANCE;
                    break;
                case MAKE_IMMUTABLE:
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new LocationBuilder();
                    break;
                case VISIT:
                    Visitor visitor = (Visitor) firstArg;
                    Location location = (Location) secondArg;
                    this.typeValue = visitor.visitInt(this.typeValue != 0, this.typeValue, location.typeValue != 0, location.typeValue);
                    this.location = visitor.visitString(!this.location.isEmpty(), this.location, !location.location.isEmpty(), location.location);
                    this.label = visitor.visitString(!this.label.isEmpty(), this.label, true ^ location.label.isEmpty(), location.label);
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        break;
                    }
                    break;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) firstArg;
                    ExtensionRegistryLite registry = (ExtensionRegistryLite) secondArg;
                    boolean done = false;
                    while (!done) {
                        try {
                            try {
                                int tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    case 8:
                                        // A later type in the same entry replaces the earlier one.
                                        this.typeValue = input.readEnum();
                                        break;
                                    case 18:
                                        this.location = input.readStringRequireUtf8();
                                        break;
                                    case 26:
                                        this.label = input.readStringRequireUtf8();
                                        break;
                                    default:
                                        if (input.skipField(tag)) {
                                            break;
                                        } else {
                                            done = true;
                                            break;
                                        }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException ioException) {
                                throw new RuntimeException(new InvalidProtocolBufferException(ioException.getMessage()).setUnfinishedMessage(this));
                            }
                        } catch (Throwable throwable) {
                            throw throwable;
                        }
                    }
                    // falls through so that the default instance is returned
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    if (parser == null) {
                        synchronized (Location.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
            return result;
        }

        /**
         * Supplies Contact's stream merge with the reader for tag 42 entries.
         */
        public static Parser<Location> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static final class LocationBuilder extends GeneratedMessageLite.Builder<Location, LocationBuilder> implements LocationOrBuilder {
            private LocationBuilder() {
                super(Location.DEFAULT_INSTANCE);
            }

            public LocationBuilder setLocation(String str) {
                copyOnWrite();
                this.instance.setLocation(str);
                return this;
            }

            public LocationBuilder setType(AddressType addressType) {
                copyOnWrite();
                this.instance.setType(addressType);
                return this;
            }

            public LocationBuilder setLabel(String str) {
                copyOnWrite();
                this.instance.setLabel(str);
                return this;
            }
        }

        static {
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    public interface LocationOrBuilder extends MessageLiteOrBuilder {
    }

    /**
     * Phone entry with the number string in field 1 and the type in field 2, the reverse of the
     * other typed entries, which put the type first. The number is kept as text, and no digits are
     * checked.
     */
    public static final class PhoneNumber extends GeneratedMessageLite<PhoneNumber, PhoneNumber.PhoneNumberBuilder> implements PhoneNumberOrBuilder {
        private static final PhoneNumber DEFAULT_INSTANCE = new PhoneNumber();
        private static volatile Parser<PhoneNumber> parser;
        private String number = "";
        /**
         * Raw PhoneType number. 0 is PhoneType_Custom.
         */
        private int typeValue;
        private String label = "";

        private PhoneNumber() {
        }

        public String getNumber() {
            return this.number;
        }

        private void setNumber(String str) {
            str.getClass();
            this.number = str;
        }

        public PhoneType getType() {
            // Numbers 0 to 20 and -1 have constants. Example: 20 gives PhoneType_Mobile, and 21
            // gives UNRECOGNIZED.
            PhoneType forNumber = PhoneType.forNumber(this.typeValue);
            return forNumber == null ? PhoneType.UNRECOGNIZED : forNumber;
        }

        private void setType(PhoneType phoneType) {
            phoneType.getClass();
            this.typeValue = phoneType.getNumber();
        }

        public String getLabel() {
            return this.label;
        }

        private void setLabel(String str) {
            str.getClass();
            this.label = str;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Field 1 comes first here, so the tags come out in the order 10, 16, 26.
            if (!this.number.isEmpty()) {
                output.writeString(1, getNumber());
            }
            if (this.typeValue != PhoneType.PhoneType_Custom.getNumber()) {
                output.writeEnum(2, this.typeValue);
            }
            if (!this.label.isEmpty()) {
                output.writeString(3, getLabel());
            }
        }

        @Override
        public int getSerializedSize() {
            int cachedSize = this.memoizedSerializedSize;
            int result = cachedSize;
            // Example: a number of 11 bytes, type 2 and no label give (1 + 1 + 11) + (1 + 1) = 15
            // bytes.
            if (cachedSize == -1) {
                int size = 0;
                if (!this.number.isEmpty()) {
                    size = 0 + CodedOutputStream.computeStringSize(1, getNumber());
                }
                if (this.typeValue != PhoneType.PhoneType_Custom.getNumber()) {
                    size += CodedOutputStream.computeEnumSize(2, this.typeValue);
                }
                if (!this.label.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(3, getLabel());
                }
                this.memoizedSerializedSize = size;
                result = size;
            }
            return result;
        }

        public static PhoneNumberBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object firstArg, Object secondArg) {
            Object result = this;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    result = new PhoneNumber();
                    break;
                case IS_INITIALIZED:
                    result = DEFAULT_INSTANCE;
                    break;
                case MAKE_IMMUTABLE:
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new PhoneNumberBuilder();
                    break;
                case VISIT:
                    Visitor visitor = (Visitor) firstArg;
                    PhoneNumber phoneNumber = (PhoneNumber) secondArg;
                    this.number = visitor.visitString(!this.number.isEmpty(), this.number, !phoneNumber.number.isEmpty(), phoneNumber.number);
                    // The type's presence is a non-zero number, which matches the custom-type test
                    // in writeTo.
                    this.typeValue = visitor.visitInt(this.typeValue != 0, this.typeValue, phoneNumber.typeValue != 0, phoneNumber.typeValue);
                    this.label = visitor.visitString(!this.label.isEmpty(), this.label, true ^ phoneNumber.label.isEmpty(), phoneNumber.label);
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        break;
                    }
                    break;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) firstArg;
                    ExtensionRegistryLite registry = (ExtensionRegistryLite) secondArg;
                    boolean done = false;
                    while (!done) {
                        try {
                            try {
                                int tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    case 10:
                                        this.number = input.readStringRequireUtf8();
                                        break;
                                    // Tag 16 is field 2 as a varint, matching the field number
                                    // written in writeTo.
                                    case 16:
                                        this.typeValue = input.readEnum();
                                        break;
                                    case 26:
                                        this.label = input.readStringRequireUtf8();
                                        break;
                                    default:
                                        if (input.skipField(tag)) {
                                            break;
                                        } else {
                                            done = true;
                                            break;
                                        }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException ioException) {
                                throw new RuntimeException(new InvalidProtocolBufferException(ioException.getMessage()).setUnfinishedMessage(this));
                            }
                        } catch (Throwable throwable) {
                            throw throwable;
                        }
                    }
                    // falls through so that the default instance is returned
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    if (parser == null) {
                        synchronized (PhoneNumber.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
            return result;
        }

        /**
         * Supplies Contact's stream merge with the reader for tag 34 entries.
         */
        public static Parser<PhoneNumber> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static final class PhoneNumberBuilder extends GeneratedMessageLite.Builder<PhoneNumber, PhoneNumberBuilder> implements PhoneNumberOrBuilder {
            private PhoneNumberBuilder() {
                super(PhoneNumber.DEFAULT_INSTANCE);
            }

            public PhoneNumberBuilder setNumber(String str) {
                copyOnWrite();
                this.instance.setNumber(str);
                return this;
            }

            public PhoneNumberBuilder setType(PhoneType phoneType) {
                copyOnWrite();
                this.instance.setType(phoneType);
                return this;
            }

            public PhoneNumberBuilder setLabel(String str) {
                copyOnWrite();
                this.instance.setLabel(str);
                return this;
            }
        }

        static {
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    public interface PhoneNumberOrBuilder extends MessageLiteOrBuilder {
    }

    /**
     * Two-string name record, with the first name in field 1 and the last name in field 2. Contact
     * keeps it behind a null check, so an unset name and a set name with both strings empty encode
     * differently: the first writes nothing, and the second writes an empty field 3.
     */
    public static final class Name extends GeneratedMessageLite<Name, Name.NameBuilder> implements NameOrBuilder {
        private static final Name DEFAULT_INSTANCE = new Name();
        private static volatile Parser<Name> parser;
        private String firstName = "";
        private String lastName = "";

        private Name() {
        }

        public String getFirstName() {
            return this.firstName;
        }

        private void setFirstName(String str) {
            str.getClass();
            this.firstName = str;
        }

        public String getLastName() {
            return this.lastName;
        }

        private void setLastName(String str) {
            str.getClass();
            this.lastName = str;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!this.firstName.isEmpty()) {
                output.writeString(1, getFirstName());
            }
            if (!this.lastName.isEmpty()) {
                output.writeString(2, getLastName());
            }
        }

        @Override
        public int getSerializedSize() {
            int cachedSize = this.memoizedSerializedSize;
            int result = cachedSize;
            if (cachedSize == -1) {
                int size = 0;
                // Example: a first name of 5 bytes and a last name of 7 bytes give (1 + 1 + 5) +
                // (1 + 1 + 7) = 16 bytes.
                if (!this.firstName.isEmpty()) {
                    size = 0 + CodedOutputStream.computeStringSize(1, getFirstName());
                }
                if (!this.lastName.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(2, getLastName());
                }
                this.memoizedSerializedSize = size;
                result = size;
            }
            return result;
        }

        public static NameBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Contact.getName returns this when no name is held.
         */
        public static Name getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object firstArg, Object secondArg) {
            Object result = this;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    result = new Name();
                    break;
                case IS_INITIALIZED:
                    result = DEFAULT_INSTANCE;
                    break;
                case MAKE_IMMUTABLE:
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new NameBuilder();
                    break;
                case VISIT:
                    Visitor visitor = (Visitor) firstArg;
                    Name name = (Name) secondArg;
                    this.firstName = visitor.visitString(!this.firstName.isEmpty(), this.firstName, !name.firstName.isEmpty(), name.firstName);
                    // Presence is a non-empty string for both fields, so a merge never overwrites
                    // a set name part with an empty one.
                    this.lastName = visitor.visitString(!this.lastName.isEmpty(), this.lastName, true ^ name.lastName.isEmpty(), name.lastName);
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        break;
                    }
                    break;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) firstArg;
                    ExtensionRegistryLite registry = (ExtensionRegistryLite) secondArg;
                    boolean done = false;
                    while (!done) {
                        try {
                            try {
                                int tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    // Tags 10 and 18 are the two length-delimited string fields.
                                    case 10:
                                        this.firstName = input.readStringRequireUtf8();
                                        break;
                                    case 18:
                                        this.lastName = input.readStringRequireUtf8();
                                        break;
                                    default:
                                        if (input.skipField(tag)) {
                                            break;
                                        } else {
                                            done = true;
                                            break;
                                        }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException ioException) {
                                throw new RuntimeException(new InvalidProtocolBufferException(ioException.getMessage()).setUnfinishedMessage(this));
                            }
                        } catch (Throwable throwable) {
                            throw throwable;
                        }
                    }
                    // falls through so that the default instance is returned
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    if (parser == null) {
                        synchronized (Name.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
            return result;
        }

        /**
         * Used by Contact's stream merge for tag 26. Repeated occurrences are combined through
         * NameBuilder.
         */
        public static Parser<Name> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static final class NameBuilder extends GeneratedMessageLite.Builder<Name, NameBuilder> implements NameOrBuilder {
            private NameBuilder() {
                super(Name.DEFAULT_INSTANCE);
            }

            public NameBuilder setFirstName(String str) {
                copyOnWrite();
                this.instance.setFirstName(str);
                return this;
            }

            public NameBuilder setLastName(String str) {
                copyOnWrite();
                this.instance.setLastName(str);
                return this;
            }
        }

        static {
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    public interface NameOrBuilder extends MessageLiteOrBuilder {
    }

    /**
     * Extra name parts: prefix, middle name, suffix and three phonetic forms, as string fields 1
     * to 6. Contact stores it in field 1 and merges repeated copies field by field.
     */
    public static final class ContactDetail extends GeneratedMessageLite<ContactDetail, ContactDetail.ContactDetailBuilder> implements ContactDetailOrBuilder {
        private static final ContactDetail DEFAULT_INSTANCE = new ContactDetail();
        private static volatile Parser<ContactDetail> parser;
        private String prefix = "";
        private String middleName = "";
        private String suffix = "";
        private String phoneticFirstName = "";
        private String phoneticLastName = "";
        private String phoneticMiddleName = "";

        private ContactDetail() {
        }

        public String getPrefix() {
            return this.prefix;
        }

        private void setPrefix(String str) {
            str.getClass();
            this.prefix = str;
        }

        public String getMiddleName() {
            return this.middleName;
        }

        private void setMiddleName(String str) {
            str.getClass();
            this.middleName = str;
        }

        public String getSuffix() {
            return this.suffix;
        }

        private void setSuffix(String str) {
            str.getClass();
            this.suffix = str;
        }

        public String getPhoneticFirstName() {
            return this.phoneticFirstName;
        }

        private void setPhoneticFirstName(String str) {
            str.getClass();
            this.phoneticFirstName = str;
        }

        public String getPhoneticLastName() {
            return this.phoneticLastName;
        }

        private void setPhoneticLastName(String str) {
            str.getClass();
            this.phoneticLastName = str;
        }

        public String getPhoneticMiddleName() {
            return this.phoneticMiddleName;
        }

        private void setPhoneticMiddleName(String str) {
            str.getClass();
            this.phoneticMiddleName = str;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Each field is written only when non-empty. A detail with all six fields empty writes
            // nothing itself, but Contact still emits a zero-length field 1 for it once it is set.
            if (!this.prefix.isEmpty()) {
                output.writeString(1, getPrefix());
            }
            if (!this.middleName.isEmpty()) {
                output.writeString(2, getMiddleName());
            }
            if (!this.suffix.isEmpty()) {
                output.writeString(3, getSuffix());
            }
            if (!this.phoneticFirstName.isEmpty()) {
                output.writeString(4, getPhoneticFirstName());
            }
            if (!this.phoneticLastName.isEmpty()) {
                output.writeString(5, getPhoneticLastName());
            }
            if (!this.phoneticMiddleName.isEmpty()) {
                output.writeString(6, getPhoneticMiddleName());
            }
        }

        @Override
        public int getSerializedSize() {
            int cachedSize = this.memoizedSerializedSize;
            int result = cachedSize;
            // Example: a prefix of 3 bytes and a suffix of 2 bytes give (1 + 1 + 3) + (1 + 1 + 2)
            // = 9 bytes.
            if (cachedSize == -1) {
                int size = 0;
                if (!this.prefix.isEmpty()) {
                    size = 0 + CodedOutputStream.computeStringSize(1, getPrefix());
                }
                if (!this.middleName.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(2, getMiddleName());
                }
                if (!this.suffix.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(3, getSuffix());
                }
                if (!this.phoneticFirstName.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(4, getPhoneticFirstName());
                }
                if (!this.phoneticLastName.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(5, getPhoneticLastName());
                }
                if (!this.phoneticMiddleName.isEmpty()) {
                    size += CodedOutputStream.computeStringSize(6, getPhoneticMiddleName());
                }
                this.memoizedSerializedSize = size;
                result = size;
            }
            return result;
        }

        public static ContactDetailBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Contact.getDetail returns this when no detail is held.
         */
        public static ContactDetail getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object firstArg, Object secondArg) {
            Object result = this;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    result = new ContactDetail();
                    break;
                case IS_INITIALIZED:
                    result = DEFAULT_INSTANCE;
                    break;
                case MAKE_IMMUTABLE:
                    result = null;
                    break;
                case NEW_BUILDER:
                    result = new ContactDetailBuilder();
                    break;
                case VISIT:
                    Visitor visitor = (Visitor) firstArg;
                    ContactDetail contactDetail = (ContactDetail) secondArg;
                    this.prefix = visitor.visitString(!this.prefix.isEmpty(), this.prefix, !contactDetail.prefix.isEmpty(), contactDetail.prefix);
                    this.middleName = visitor.visitString(!this.middleName.isEmpty(), this.middleName, !contactDetail.middleName.isEmpty(), contactDetail.middleName);
                    this.suffix = visitor.visitString(!this.suffix.isEmpty(), this.suffix, !contactDetail.suffix.isEmpty(), contactDetail.suffix);
                    this.phoneticFirstName = visitor.visitString(!this.phoneticFirstName.isEmpty(), this.phoneticFirstName, !contactDetail.phoneticFirstName.isEmpty(), contactDetail.phoneticFirstName);
                    this.phoneticLastName = visitor.visitString(!this.phoneticLastName.isEmpty(), this.phoneticLastName, !contactDetail.phoneticLastName.isEmpty(), contactDetail.phoneticLastName);
                    this.phoneticMiddleName = visitor.visitString(!this.phoneticMiddleName.isEmpty(), this.phoneticMiddleName, true ^ contactDetail.phoneticMiddleName.isEmpty(), contactDetail.phoneticMiddleName);
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        break;
                    }
                    break;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) firstArg;
                    ExtensionRegistryLite registry = (ExtensionRegistryLite) secondArg;
                    boolean done = false;
                    while (!done) {
                        try {
                            try {
                                int tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    case 10:
                                        this.prefix = input.readStringRequireUtf8();
                                        break;
                                    case 18:
                                        this.middleName = input.readStringRequireUtf8();
                                        break;
                                    case 26:
                                        this.suffix = input.readStringRequireUtf8();
                                        break;
                                    case 34:
                                        // Tags 34, 42 and 50 are fields 4, 5 and 6, the three
                                        // phonetic forms.
                                        this.phoneticFirstName = input.readStringRequireUtf8();
                                        break;
                                    case 42:
                                        this.phoneticLastName = input.readStringRequireUtf8();
                                        break;
                                    case 50:
                                        this.phoneticMiddleName = input.readStringRequireUtf8();
                                        break;
                                    default:
                                        if (input.skipField(tag)) {
                                            break;
                                        } else {
                                            done = true;
                                            break;
                                        }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                throw new RuntimeException(e.setUnfinishedMessage(this));
                            } catch (IOException ioException) {
                                throw new RuntimeException(new InvalidProtocolBufferException(ioException.getMessage()).setUnfinishedMessage(this));
                            }
                        } catch (Throwable throwable) {
                            throw throwable;
                        }
                    }
                    // falls through so that the default instance is returned
                case GET_DEFAULT_INSTANCE:
                    result = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    if (parser == null) {
                        synchronized (ContactDetail.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
            return result;
        }

        /**
         * Supplies Contact's stream merge with the reader for tag 10.
         */
        public static Parser<ContactDetail> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static final class ContactDetailBuilder extends GeneratedMessageLite.Builder<ContactDetail, ContactDetailBuilder> implements ContactDetailOrBuilder {
            private ContactDetailBuilder() {
                super(ContactDetail.DEFAULT_INSTANCE);
            }

            public ContactDetailBuilder setPrefix(String str) {
                copyOnWrite();
                this.instance.setPrefix(str);
                return this;
            }

            public ContactDetailBuilder setMiddleName(String str) {
                copyOnWrite();
                this.instance.setMiddleName(str);
                return this;
            }

            public ContactDetailBuilder setSuffix(String str) {
                copyOnWrite();
                this.instance.setSuffix(str);
                return this;
            }

            public ContactDetailBuilder setPhoneticFirstName(String str) {
                copyOnWrite();
                this.instance.setPhoneticFirstName(str);
                return this;
            }

            public ContactDetailBuilder setPhoneticLastName(String str) {
                copyOnWrite();
                this.instance.setPhoneticLastName(str);
                return this;
            }

            public ContactDetailBuilder setPhoneticMiddleName(String str) {
                copyOnWrite();
                this.instance.setPhoneticMiddleName(str);
                return this;
            }
        }

        static {
            DEFAULT_INSTANCE.makeImmutable();
        }
    }

    public interface ContactDetailOrBuilder extends MessageLiteOrBuilder {
    }

    /**
     * Maps relation kinds to the wire numbers 0 to 14, with RelationType_Invalid and UNRECOGNIZED
     * both carrying -1. forNumber never returns UNRECOGNIZED; the message getters substitute it
     * for a null result.
     */
    public enum RelationType implements Internal.EnumLite {
        RelationType_Custom(0),
        RelationType_Brother(1),
        RelationType_Child(2),
        RelationType_Domestic_Parterner(3),
        RelationType_Father(4),
        RelationType_Friend(5),
        RelationType_Manager(6),
        RelationType_Mother(7),
        RelationType_Parent(8),
        RelationType_Parterner(9),
        RelationType_Referred_by(10),
        RelationType_Relative(11),
        RelationType_Sister(12),
        RelationType_Spouse(13),
        RelationType_Assistant(14),
        RelationType_Invalid(-1),
        UNRECOGNIZED(-1);

        /**
         * Adapter that exposes forNumber through the EnumLiteMap interface and adds no mapping of
         * its own.
         */
        private static final Internal.EnumLiteMap<RelationType> internalValueMap = new Internal.EnumLiteMap<RelationType>() { public RelationType findValueByNumber(int number) { return RelationType.forNumber(number); } };
        private final int value;

        @Override
        public final int getNumber() {
            // Returns the number fixed at construction. UNRECOGNIZED returns -1, the same as the
            // Invalid constant.
            return this.value;
        }

        /**
         * Example: forNumber(12) returns RelationType_Sister, while forNumber(15) returns null,
         * which the getters turn into UNRECOGNIZED.
         */
        public static RelationType forNumber(int number) {
            switch (number) {
                case -1:
                    return RelationType_Invalid;
                case 0:
                    return RelationType_Custom;
                case 1:
                    return RelationType_Brother;
                case 2:
                    return RelationType_Child;
                case 3:
                    return RelationType_Domestic_Parterner;
                case 4:
                    return RelationType_Father;
                case 5:
                    return RelationType_Friend;
                case 6:
                    return RelationType_Manager;
                case 7:
                    return RelationType_Mother;
                case 8:
                    return RelationType_Parent;
                case 9:
                    return RelationType_Parterner;
                case 10:
                    return RelationType_Referred_by;
                case 11:
                    return RelationType_Relative;
                case 12:
                    return RelationType_Sister;
                case 13:
                    return RelationType_Spouse;
                case 14:
                    return RelationType_Assistant;
                default:
                    return null;
            }
        }

        RelationType(int value) {
            this.value = value;
        }
    }

    /**
     * Wire numbers 0 to 3, plus -1 for the Invalid constant. UNRECOGNIZED also has -1, but no case
     * in forNumber reaches it.
     */
    public enum ImportantDateType implements Internal.EnumLite {
        ImportantDateType_Custom(0),
        ImportantDateType_Anniversary(1),
        ImportantDateType_Other(2),
        ImportantDateType_BirthDate(3),
        ImportantDateType_Invalid(-1),
        UNRECOGNIZED(-1);

        private static final Internal.EnumLiteMap<ImportantDateType> internalValueMap = new Internal.EnumLiteMap<ImportantDateType>() { public ImportantDateType findValueByNumber(int number) { return ImportantDateType.forNumber(number); } };
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        /**
         * Example: forNumber(2) gives ImportantDateType_Other, and forNumber(-2) gives null.
         */
        public static ImportantDateType forNumber(int number) {
            switch (number) {
                case -1:
                    return ImportantDateType_Invalid;
                case 0:
                    return ImportantDateType_Custom;
                case 1:
                    return ImportantDateType_Anniversary;
                case 2:
                    return ImportantDateType_Other;
                case 3:
                    return ImportantDateType_BirthDate;
                default:
                    return null;
            }
        }

        ImportantDateType(int value) {
            this.value = value;
        }
    }

    /**
     * Messaging service kinds numbered 0 to 10, plus Invalid and UNRECOGNIZED at -1.
     */
    public enum IMType implements Internal.EnumLite {
        IMType_Custom(0),
        IMType_Windows_Live(1),
        IMType_Yahoo(2),
        IMType_Skype(3),
        IMType_QQ(4),
        IMType_Hangotus(5),
        IMType_ICQ(6),
        IMType_Jabber(7),
        IMType_AIM(8),
        IMType_GoogleTalk(9),
        IMType_NetMeeting(10),
        IMType_Invalid(-1),
        UNRECOGNIZED(-1);

        private static final Internal.EnumLiteMap<IMType> internalValueMap = new Internal.EnumLiteMap<IMType>() { public IMType findValueByNumber(int number) { return IMType.forNumber(number); } };
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        /**
         * Example: forNumber(0) gives IMType_Custom, the value left off the wire, and
         * forNumber(11) gives null.
         */
        public static IMType forNumber(int number) {
            switch (number) {
                case -1:
                    return IMType_Invalid;
                case 0:
                    return IMType_Custom;
                case 1:
                    return IMType_Windows_Live;
                case 2:
                    return IMType_Yahoo;
                case 3:
                    return IMType_Skype;
                case 4:
                    return IMType_QQ;
                case 5:
                    return IMType_Hangotus;
                case 6:
                    return IMType_ICQ;
                case 7:
                    return IMType_Jabber;
                case 8:
                    return IMType_AIM;
                case 9:
                    return IMType_GoogleTalk;
                case 10:
                    return IMType_NetMeeting;
                default:
                    return null;
            }
        }

        IMType(int value) {
            this.value = value;
        }
    }

    /**
     * Shared by Address and Location: numbers 0 to 4, plus Invalid and UNRECOGNIZED at -1.
     */
    public enum AddressType implements Internal.EnumLite {
        AddressType_Custom(0),
        AddressType_Work(1),
        AddressType_Other(2),
        AddressType_Mobile(3),
        AddressType_Home(4),
        AddressType_Invalid(-1),
        UNRECOGNIZED(-1);

        private static final Internal.EnumLiteMap<AddressType> internalValueMap = new Internal.EnumLiteMap<AddressType>() { public AddressType findValueByNumber(int number) { return AddressType.forNumber(number); } };
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        /**
         * Example: forNumber(3) gives AddressType_Mobile, and any number above 4 gives null.
         */
        public static AddressType forNumber(int number) {
            switch (number) {
                case -1:
                    return AddressType_Invalid;
                case 0:
                    return AddressType_Custom;
                case 1:
                    return AddressType_Work;
                case 2:
                    return AddressType_Other;
                case 3:
                    return AddressType_Mobile;
                case 4:
                    return AddressType_Home;
                default:
                    return null;
            }
        }

        AddressType(int value) {
            this.value = value;
        }
    }

    /**
     * Phone kinds numbered 0 to 20, plus Invalid and UNRECOGNIZED at -1.
     */
    public enum PhoneType implements Internal.EnumLite {
        PhoneType_Custom(0),
        PhoneType_Work(1),
        PhoneType_Home(2),
        PhoneType_Main(3),
        PhoneType_Work_Fax(4),
        PhoneType_Home_Fax(5),
        PhoneType_Pager(6),
        PhoneType_Other(7),
        PhoneType_Callback(8),
        PhoneType_Car(9),
        PhoneType_CompanyMain(10),
        PhoneType_ISDN(11),
        PhoneType_MMS(12),
        PhoneType_OtherFax(13),
        PhoneType_Radio(14),
        PhoneType_TeleX(15),
        PhoneType_TYY_TDD(16),
        PhoneType_WorkMobile(17),
        PhoneType_WorkPager(18),
        PhoneType_Assistant(19),
        PhoneType_Mobile(20),
        PhoneType_Invalid(-1),
        UNRECOGNIZED(-1);

        private static final Internal.EnumLiteMap<PhoneType> internalValueMap = new Internal.EnumLiteMap<PhoneType>() { public PhoneType findValueByNumber(int number) { return PhoneType.forNumber(number); } };
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        /**
         * Example: forNumber(4) gives PhoneType_Work_Fax, and forNumber(-1) gives
         * PhoneType_Invalid, not UNRECOGNIZED.
         */
        public static PhoneType forNumber(int number) {
            switch (number) {
                case -1:
                    return PhoneType_Invalid;
                case 0:
                    return PhoneType_Custom;
                case 1:
                    return PhoneType_Work;
                case 2:
                    return PhoneType_Home;
                case 3:
                    return PhoneType_Main;
                case 4:
                    return PhoneType_Work_Fax;
                case 5:
                    return PhoneType_Home_Fax;
                case 6:
                    return PhoneType_Pager;
                case 7:
                    return PhoneType_Other;
                case 8:
                    return PhoneType_Callback;
                case 9:
                    return PhoneType_Car;
                case 10:
                    return PhoneType_CompanyMain;
                case 11:
                    return PhoneType_ISDN;
                case 12:
                    return PhoneType_MMS;
                case 13:
                    return PhoneType_OtherFax;
                case 14:
                    return PhoneType_Radio;
                case 15:
                    return PhoneType_TeleX;
                case 16:
                    return PhoneType_TYY_TDD;
                case 17:
                    return PhoneType_WorkMobile;
                case 18:
                    return PhoneType_WorkPager;
                case 19:
                    return PhoneType_Assistant;
                case 20:
                    return PhoneType_Mobile;
                default:
                    return null;
            }
        }

        /**
         * Enum constructors are private by language rule, so the numbers listed above are the only
         * ones any constant can carry.
         */
        PhoneType(int value) {
            this.value = value;
        }
    }
}
