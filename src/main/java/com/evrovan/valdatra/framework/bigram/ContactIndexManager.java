/*
 * Builds native search indexes over the name/number pairs from a CallLogSource and hands out
 * search workers bound to them. Initialization copies the pairs into a ContactInfo array, then has
 * ContactNative open a name index and a number index from that array. Each worker created
 * afterwards gets its own native stack on one index and shares the same array. An update from the
 * source marks the manager uninitialized and broadcasts a change intent, so the indexes are
 * rebuilt on the next initialization.
 */
package com.evrovan.valdatra.framework.bigram;

import android.content.Intent;
import android.util.Pair;

import com.evrovan.valdatra.core.broadcast.Broadcaster;
import com.evrovan.valdatra.framework.init.AbstractInitializable;
import com.evrovan.valdatra.framework.telephony.CallLogSource;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.util.ArrayList;

public class ContactIndexManager extends AbstractInitializable implements CallLogSource.Listener {
    private CallLogSource contactSource;
    private BigramSearchDB nameDb;
    private NumberSearchDB numberDb;
    /**
     * Starts empty and is replaced only when getPairs returns a non-null list, so a failed or null
     * load keeps the previous array.
     */
    private ContactInfo[] contacts = new ContactInfo[0];
    private Broadcaster intentSender;

    public ContactIndexManager(CallLogSource contactSource, Broadcaster intentSender) {
        this.contactSource = contactSource;
        this.intentSender = intentSender;
        this.contactSource.addListener(this);
    }

    @Override
    public void onClearInitedState() {
        nameDb = null;
        numberDb = null;
    }

    @Override
    public void onInitialize() {
        // Loading must come first because both native indexes are built from this array.
        loadContacts();
        nameDb = new BigramSearchDB(ContactNative
                .openNinePadDB(contacts));
        numberDb = new NumberSearchDB(ContactNative
                .openNumberDB(contacts));
    }

    private void loadContacts() {
        try {
            ArrayList<Pair<String, String>> nameNumbers = contactSource.getPairs();
            if (nameNumbers != null) {
                contacts = new ContactInfo[nameNumbers.size()];
                int idx = 0;
                for (Pair<String, String> pair : nameNumbers) {
                    // The array position is the first ContactInfo argument, so the third pair gets
                    // 2; every entry gets 0L as its third argument.
                    contacts[idx] = new ContactInfo(idx, pair.first, 0L, pair.second);
                    idx++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized NumberSearchWorker createNumberWorker() {
        // Returns null unless checkInit() passes and the index exists, so callers must handle
        // null.
        if (checkInit() && numberDb != null) {
            int handle = ContactNative.newNumberStack(numberDb
                    .getHandle());
            NumberSearchWorker ret = new NumberSearchWorker(handle,
                    numberDb,
                    contacts,
                    3);
            return ret;
        }
        return null;
    }

    public synchronized NameSearchWorker createNameWorker() {
        if (checkInit() && nameDb != null) {
            int stack = ContactNative.newNinePadStack(nameDb
                    .getPointer());
            NameSearchWorker ret = new NameSearchWorker(stack,
                    nameDb,
                    contacts,
                    3);
            return ret;
        }
        return null;
    }

    @Override
    public void onUpdate() {
        setUnInitedLocked();
        intentSender.send(new Intent("valdatra.intent.action.YELLOW_PAGE_NUMBERS_CHANGE"));
    }
}
