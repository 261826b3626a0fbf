package com.evrovan.valdatra.framework.contact;

import static com.evrovan.valdatra.framework.contact.ContactDiffer.DiffKind.*;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.contact.ContactProtos.AccountInfo;
import com.evrovan.valdatra.framework.contact.ContactProtos.Address;
import com.evrovan.valdatra.framework.contact.ContactProtos.Contact;
import com.evrovan.valdatra.framework.contact.ContactProtos.ContactBook;
import com.evrovan.valdatra.framework.contact.ContactProtos.ImportantDate;
import com.evrovan.valdatra.framework.contact.ContactProtos.InstantMessenger;
import com.evrovan.valdatra.framework.contact.ContactProtos.Location;
import com.evrovan.valdatra.framework.contact.ContactProtos.Name;
import com.evrovan.valdatra.framework.contact.ContactProtos.PhoneNumber;
import com.evrovan.valdatra.framework.contact.ContactProtos.Relation;
import com.evrovan.valdatra.framework.contact.FeedLoader.FeedBlock;
import com.evrovan.valdatra.framework.contact.FeedLoader.FeedSnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares a local book with a backup book, matching contacts by the key made from the three
 * detail fields.
 */
public class ContactDiffer {

    /**
     * Local contacts with no key match become newItems, backup contacts with no match become
     * topItems, and a match that differs becomes one FeedBlock.
     */
    public static FeedSnapshot diffContacts(ContactBook cbook, ContactBook book) {
        List<Contact> newItems = new ArrayList<>();
        List<Contact> topItems = new ArrayList<>();
        List<FeedBlock> blocks = new ArrayList<>();

        for (Contact c : cbook.getContactsList()) {
            List<Contact> matchs = findSameNameContacts(book, c);
            if (matchs.isEmpty()) {
                newItems.add(c);
            } else {
                Contact match = null;
                DiffKind kind = DiffKind.Invalid;
                // compare in both directions; stop at an identical contact, otherwise keep the best-ranked difference
                for (Contact mi : matchs) {
                    DiffKind k1 = compareContacts(c, mi, cbook, book);
                    DiffKind k2 = compareContacts(mi, c, book, cbook);
                    DiffKind mkind = Same;
                    Contact mmatch = null;
                    if (k1 != Same || k2 != Same) {
                        if (k1 == Same)
                            k1 = k2;
                        if (k2 == Same)
                            k2 = k1;
                        // Among the differing candidates the kind with the lowest ordinal above
                        // the current one is kept; for example, with kind Invalid, k1
                        // DifferentPhones and k2 DifferentNotes, k1 is taken.
                        if (k1.ordinal() > k2.ordinal() || k1.ordinal() <= kind.ordinal()) {
                            if (k2.ordinal() < k1.ordinal() && k2.ordinal() > kind.ordinal()) {
                                mkind = k2;
                                mmatch = mi;
                            } else {
                                mmatch = match;
                                mkind = kind;
                            }
                        } else {
                            mkind = k1;
                            mmatch = mi;
                        }
                    } else {
                        // One identical candidate suppresses the block, even if other candidates
                        // differed.
                        kind = Same;
                        break;
                    }

                    match = mmatch;
                    kind = mkind;
                }
                if (kind != Same)
                    blocks.add(new FeedBlock(c, match, cbook, book, kind));
            }
        }

        for (Contact c : book.getContactsList()) {
            List<Contact> matchs = findSameNameContacts(cbook, c);
            if (matchs.isEmpty()) {
                topItems.add(c);
            }
        }

        FeedSnapshot snapshot = new FeedSnapshot();
        snapshot.topItems = topItems;
        snapshot.newItems = newItems;
        snapshot.blocks = blocks;
        // The account table always comes from the backup book.
        snapshot.entriesById = book.getAccounts();

        return snapshot;
    }

    static String contactKey(Contact c) {
        // The fields are joined without a separator, so for example "ab"+"c" and "a"+"bc" give the
        // same key.
        return c.getDetail().getMiddleName() + c.getDetail().getPrefix() + c.getDetail().getSuffix();
    }

    static boolean isSameAddress(Address a1, Address a2) {
        if (a1.getLabel().equals(a2.getLabel())
                && a1.getType().equals(a2.getType())
                && a1.getAddress().equals(a2.getAddress())) {
            return true;
        }
        return false;
    }

    static boolean isSamePhone(PhoneNumber p1, PhoneNumber p2) {
        // The single & evaluates the label comparison even when the first test fails; the result
        // is the same as with &&.
        if (p1.getNumber().equals(p2.getNumber())
                && p1.getType().equals(p2.getType())
                & p1.getLabel().equals(p2.getLabel())) {
            return true;
        }
        return false;
    }

    static boolean isSameEmail(Location e1, Location e2) {
        if (e1.getLabel().equals(e2.getLabel())
                && e1.getType().equals(e2.getType())
                & e1.getLocation().equals(e2.getLocation())) {
            return true;
        }
        return false;
    }

    static boolean isSameIm(InstantMessenger im1, InstantMessenger im2) {
        if (im1.getLabel().equals(im2.getLabel())
                && im1.getType().equals(im2.getType())
                & im1.getAccount().equals(im2.getAccount())) {
            return true;
        }
        return false;
    }

    static boolean isSameBusinessInfo(Name n1, Name n2) {
        if (n1.getFirstName().equals(n2.getFirstName())
                && n1.getLastName().equals(n2.getLastName())) {
            return true;
        }
        return false;
    }

    static boolean isSameImportantDate(ImportantDate d1, ImportantDate d2) {
        if (d1.getLabel().equals(d2.getLabel())
                && d1.getType().equals(d2.getType())
                && d1.getDate().equals(d2.getDate())) {
            return true;
        }
        return false;
    }

    static boolean isSameRelation(Relation r1, Relation r2) {
        if (r1.getRelationValue().equals(r2.getRelationValue())
                && r1.getType().equals(r2.getType())
                && r1.getRelationName().equals(r2.getRelationName())) {
            return true;
        }
        return false;
    }

    static DiffKind compareAddresses(Contact c1, Contact c2) {
        boolean same = false;
        // Lists must have equal length, and each item of c1 must match some item of c2; duplicates
        // are not counted, so [A,A] against [A,B] reports Same.
        if (c1.getAddressesCount() == c2.getAddressesCount()) {
            same = true;
            for (Address a1 : c1.getAddressesList()) {
                same = false;
                for (Address a2 : c2.getAddressesList()) {
                    if (isSameAddress(a1, a2)) {
                        same = true;
                        break;
                    }
                }
                if (!same)
                    break;
            }
        }
        return same ? Same : DifferentAddresses;
    }

    static DiffKind comparePhones(Contact c1, Contact c2) {
        boolean same = false;
        if (c1.getPhonesCount() == c2.getPhonesCount()) {
            same = true;
            for (PhoneNumber a1 : c1.getPhonesList()) {
                same = false;
                for (PhoneNumber a2 : c2.getPhonesList()) {
                    if (isSamePhone(a1, a2)) {
                        same = true;
                        break;
                    }
                }
                if (!same)
                    break;
            }
        }
        return same ? Same : DifferentPhones;
    }

    static DiffKind compareEmails(Contact c1, Contact c2) {
        boolean same = false;
        if (c1.getLocationsCount() == c2.getLocationsCount()) {
            same = true;
            for (Location a1 : c1.getLocationsList()) {
                same = false;
                for (Location a2 : c2.getLocationsList()) {
                    if (isSameEmail(a1, a2)) {
                        same = true;
                        break;
                    }
                }
                if (!same)
                    break;
            }
        }
        return same ? Same : DifferentEmails;
    }

    static DiffKind compareIms(Contact c1, Contact c2) {
        boolean same = false;
        if (c1.getInstantMessengersCount() == c2.getInstantMessengersCount()) {
            same = true;
            for (InstantMessenger a1 : c1.getInstantMessengersList()) {
                same = false;
                for (InstantMessenger a2 : c2.getInstantMessengersList()) {
                    if (isSameIm(a1, a2)) {
                        same = true;
                        break;
                    }
                }
                if (!same)
                    break;
            }
        }
        return same ? Same : DifferentIms;
    }

    static DiffKind compareWebSites(Contact c1, Contact c2) {
        boolean same = false;
        if (c1.getLabelsCount() == c2.getLabelsCount()) {
            same = true;
            for (String a1 : c1.getLabelsList()) {
                same = false;
                for (String a2 : c2.getLabelsList()) {
                    if (a1.equals(a2)) {
                        same = true;
                        break;
                    }
                }
                if (!same)
                    break;
            }
        }
        return same ? Same : DifferentWebSites;
    }

    static DiffKind compareImportantDates(Contact c1, Contact c2) {
        boolean same = false;
        if (c1.getImportantDatesCount() == c2.getImportantDatesCount()) {
            same = true;
            for (ImportantDate a1 : c1.getImportantDatesList()) {
                same = false;
                for (ImportantDate a2 : c2.getImportantDatesList()) {
                    if (isSameImportantDate(a1, a2)) {
                        same = true;
                        break;
                    }
                }
                if (!same)
                    break;
            }
        }
        return same ? Same : DifferentImportantDates;
    }

    static DiffKind compareTags(Contact c1, Contact c2, ContactBook b1, ContactBook b2) {
        boolean same = false;
        if (c1.getGroupIdsCount() == c2.getGroupIdsCount()) {
            same = true;
            // Group ids without an account in b1 are skipped; if none resolve, equal counts are
            // enough for Same.
            for (Long l1 : c1.getGroupIdsList()) {
                AccountInfo accountInfo1 = b1.getAccountOrDefault(l1, null);
                if (accountInfo1 == null)
                    continue;
                same = false;
                for (Long l2 : c2.getGroupIdsList()) {
                    AccountInfo accountInfo2 = b2.getAccountOrDefault(l2, null);
                    if (accountInfo2 == null)
                        continue;
                    // Accounts compare by extra when both have one, and by note when neither has
                    // one; a mix leaves same unchanged from the previous candidate.
                    if (!TextUtils.isEmpty(accountInfo2.getAccountExtra())
                            && !TextUtils.isEmpty(accountInfo1.getAccountExtra())) {
                        same = accountInfo2.getAccountExtra().equals(accountInfo1.getAccountExtra());
                    } else if (TextUtils.isEmpty(accountInfo2.getAccountExtra())
                            && TextUtils.isEmpty(accountInfo1.getAccountExtra())) {
                        same = accountInfo2.getAccountNote().equals(accountInfo1.getAccountNote());
                    }
                    if (same)
                        break;
                }
                if (!same)
                    break;
            }
        }
        return same ? Same : DifferentTags;
    }

    static DiffKind compareRelations(Contact c1, Contact c2) {
        boolean same = false;
        if (c1.getRelationsCount() == c2.getRelationsCount()) {
            same = true;
            for (Relation r1 : c1.getRelationsList()) {
                same = false;
                for (Relation r2 : c2.getRelationsList()) {
                    if (isSameRelation(r1, r2)) {
                        same = true;
                        break;
                    }
                }
                if (!same)
                    break;
            }
        }
        return same ? Same : DifferentRelations;
    }

    /**
     * Checks run in a fixed order and return the first difference found, so the result names a
     * single kind even when several fields differ.
     */
    static DiffKind compareContacts(Contact c1, Contact c2, ContactBook b1, ContactBook b2) {
        if (!(contactKey(c1).equals(contactKey(c2))))
            return DifferentName;
        if (compareAddresses(c1, c2) != Same) {
            return DifferentAddresses;
        }
        if (comparePhones(c1, c2) != Same) {
            return DifferentPhones;
        }
        if (compareEmails(c1, c2) != Same) {
            return DifferentEmails;
        }
        if (!isSameBusinessInfo(c1.getName(), c2.getName())
                ) {
            return DifferentBusinessInfos;
        }
        if (compareIms(c1, c2) != Same) {
            return DifferentIms;
        }
        if (compareWebSites(c1, c2) != Same) {
            return DifferentWebSites;
        }
        if (compareImportantDates(c1, c2) != Same) {
            return DifferentImportantDates;
        }
        if (compareRelations(c1, c2) != Same) {
            return DifferentRelations;
        }
        if (!c1.getNote().equals(c2.getNote())) {
            return DifferentNotes;
        }

        if (compareTags(c1, c2, b1, b2) != Same) {
            return DifferentTags;
        }
        return Same;
    }

    static List<Contact> findSameNameContacts(ContactBook book, Contact c) {
        List<Contact> matchs = new ArrayList<>();
        for (Contact m : book.getContactsList()) {
            if (contactKey(m).equals(contactKey(c)))
                matchs.add(m);
        }
        return matchs;
    }

    /**
     * Ordinal order matters: diffContacts ranks kinds by position, and Invalid must stay first as
     * the starting value.
     */
    static enum DiffKind {
        Invalid,
        Same,
        DifferentName,
        DifferentAddresses,
        DifferentPhones,
        DifferentEmails,
        DifferentBusinessInfos,
        DifferentIms,
        DifferentWebSites,
        DifferentImportantDates,
        DifferentRelations,
        DifferentNotes,
        DifferentTags,
    }
}
