/*
 * Singleton that loads every call-log record from CallLogSource and builds two native indexes over
 * them. The name index is built from a parallel array of names, and the number index from
 * ContactInfo entries keyed by list position. A record's position in contacts is the id that
 * native results carry back, and ContactMatch uses that id to find the entry again. The factories
 * hand out per-search native stacks, and they return null until initialization has passed and the
 * needed index exists. The factories and getContacts all hold the instance lock.
 */
package com.evrovan.valdatra.app.search.common.contact;

import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.BigramSearchDB;
import com.evrovan.valdatra.framework.bigram.ContactNative;
import com.evrovan.valdatra.framework.bigram.NumberSearchDB;
import com.evrovan.valdatra.framework.bigram.NumberSearchWorker;
import com.evrovan.valdatra.framework.init.AbstractInitializable;
import com.evrovan.valdatra.framework.telephony.CallLogSource;
import com.evrovan.valdatra.framework.telephony.ContactEntry;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.util.List;

public class ContactManager extends AbstractInitializable {
	private static final ContactManager INSTANCE = new ContactManager();
	private NumberSearchDB contactIndex;
	private List<ContactEntry> contacts;
	private BigramSearchDB bigramDatabase;
	/**
	 * Starts as an empty array, so it is never null before loading.
	 */
	private ContactInfo[] contactInfos = new ContactInfo[]{};

	public static ContactManager getInstance() {
		return INSTANCE;
	}

	private ContactManager() {
	}

	@Override
	public void onInitialize() throws Exception {
		loadContacts();
	}
                                      

	private void loadContacts() {
		CallLogSource callLogSource = ServiceLocator.getInstance().getService(CallLogSource.class);
		contacts = callLogSource.getAllRecords();
		// A null record list leaves both indexes null, so both factories later return null.
		if (contacts == null) {
			return;
		}
		int index = 0;
		// Empty names are stored as empty strings, so every slot is filled and
		// name positions always match contact positions.
		String[] names = new String[contacts.size()];
		for (ContactEntry entity : contacts) {
			names[index] = TextUtils.isEmpty(entity.name) ? "" : entity.name;
			index++;
		}
		contactInfos = new ContactInfo[contacts.size()];
		index = 0;
		for (ContactEntry entity : contacts) {
			// The loop index is the ContactInfo id, and it equals the entry's position in
			// contacts.
			contactInfos[index] = new ContactInfo(index, entity.name, 0, entity.number);
			index++;
		}
		bigramDatabase = new BigramSearchDB(ContactNative.createBigramDB(names));
		contactIndex = new NumberSearchDB(ContactNative.openNumberDB(contactInfos));
	}

	public NumberSearchWorker createBigramResultSet() {
		synchronized (this) {
			if (checkInit() && contactIndex != null) {
				// Each call allocates a new native stack over the shared number index, so every
				// caller gets its own stack handle.
				int stack = ContactNative.newNumberStack(contactIndex
						.getHandle());
				return new NumberSearchWorker(stack, contactIndex, contactInfos,
						3);
			} else {
				return null;
			}
		}
	}

	public List<ContactEntry> getContacts() {
		synchronized (this) {
			if (!checkInit()) {
				return null;
			} else {
				return contacts;
			}
		}
	}

	public ContactStackSearch createContactStackSearch() {
		synchronized (this) {
			if (checkInit() && bigramDatabase != null) {
				int stack = ContactNative.createContactStack(bigramDatabase
						.getPointer());
				return new ContactStackSearch(stack, bigramDatabase, contacts);
			} else {
				return null;
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		bigramDatabase = null;
		super.finalize();
	}

	@Override
	public void onClearInitedState() {
		// Only the name index is cleared here; contactIndex, contacts and contactInfos are left as
		// they are.
		bigramDatabase = null;
	}
}
