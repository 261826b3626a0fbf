/*
 * Serves search workers over a snapshot of all contacts taken from ContactService. Each getter
 * holds the lock, checks initialization, opens its native database from the same contact array on
 * first use, and then wraps a new stack in a worker. A contacts observer marks the provider
 * uninitialized on change, and clearing drops the array and the database wrappers, so the next use
 * rebuilds them from fresh contacts.
 */
package com.evrovan.valdatra.framework.bigram;

import android.database.ContentObserver;
import android.provider.ContactsContract;

import java.lang.ref.WeakReference;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.init.AbstractInitializable;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.ThrottledContentObserver;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

public class ContactSearchProvider extends AbstractInitializable implements SearchIndexProvider {

	private ContactService contactProvider;
	private ContactInfo[] contactInfos;
	private BigramSearchDB contactSearchDB;
	private NumberSearchDB numberSearchDB;
	private BigramSearchDB ninePadDB;

	private ThrottledContentObserver contactObserver = null;

	public ContactSearchProvider(ContactService contactProvider) {
		this.contactProvider = contactProvider;

		// The observer is registered in the constructor and unregistered only in finalize.
		registerObserver();
	}

	@Override
	public void onInitialize() throws Exception {
		loadContacts();
	}

	@Override
	public void onClearInitedState() {
		// Uses an empty array rather than null. The dropped BigramSearchDB wrappers close their
		// native databases in finalize once they are collected.
		contactInfos = new ContactInfo[0];
		contactSearchDB = null;
		numberSearchDB = null;
		ninePadDB = null;
	}

	private void loadContacts() {
		contactInfos = contactProvider.getContacts().toArray(new ContactInfo[0]);
	}

	private void ensureContactSearchDB() {
		// Opens at most one database per initialized state, and every worker created until the
		// next clear shares it.
		if (contactSearchDB == null) {
			int searchDBPointer = ContactNative.openContactDB(contactInfos);
			contactSearchDB = new BigramSearchDB(searchDBPointer);
		}
	}
	
	private void ensureNinePadDB() {
		if (ninePadDB == null) {
			int searchDBPointer = ContactNative.openNinePadDB(contactInfos);
			ninePadDB = new BigramSearchDB(searchDBPointer);
		}
	}

	private void ensureNumberSearchDB() {
		if (numberSearchDB == null) {
			int searchDBPointer = ContactNative.openNumberDB(contactInfos);
			numberSearchDB = new NumberSearchDB(searchDBPointer);
		}
	}

	@Override
	public ContactSearch getIndexCache() {
		synchronized (this) {
			if (checkInit()) {
				ensureContactSearchDB();
				if (contactSearchDB != null) {
					// Each call returns a new ContactSearch with its own stack. The search holds
					// contactSearchDB, which keeps the database reachable while the search is
					// alive.
					int pointer = ContactNative.newContactStack(contactSearchDB
							.getPointer());

					return new ContactSearch(pointer, contactSearchDB,
							contactInfos);
				}
			}
			return null;
		}
	}

	@Override
	public NumberSearchWorker getNumberWorker() {
		synchronized (this) {
			if (this.checkInit()) {
				ensureNumberSearchDB();
				if (numberSearchDB != null) {
					int pointer = ContactNative.newNumberStack(numberSearchDB
							.getHandle());
					// Unlike ContactSearchLoader.newSearch, this path passes no trailing int
					// argument to NumberSearchWorker.
					return new NumberSearchWorker(pointer, numberSearchDB,
							contactInfos);
				}
			}
			return null;
		}
	}
	
	@Override
	public NameSearchWorker getNameWorker() {
		synchronized (this) {
			if (this.checkInit()) {
				ensureNinePadDB();
				if (ninePadDB != null) {
					int pointer = ContactNative.newNinePadStack(ninePadDB
							.getPointer());
					return new NameSearchWorker(pointer, ninePadDB,
							contactInfos);
				}
			}
			return null;
		}
	}

	// register contact observe
	private void registerObserver() {
		ServiceLocator.getInstance()
				.getContext()
				.getContentResolver()
				.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
						getObserver());
	}

	private void unregisterObserver() {
		if (contactObserver != null) {
			ServiceLocator.getInstance().getContext().getContentResolver()
					.unregisterContentObserver(contactObserver);
			contactObserver = null;
		}
	}

	private ContentObserver getObserver() {
		// Created once and reused, so the instance unregistered in finalize is the same one that
		// was registered.
		if (contactObserver == null) {
			contactObserver = newObserver(new WeakReference<ContactSearchProvider>(this));
		}
		return contactObserver;
	}

	/**
	 * Static and weakly referenced, so the observer the content resolver holds does not keep the
	 * provider alive. Otherwise the provider could never be collected, and finalize, which
	 * unregisters the observer, would never run.
	 */
	private static ThrottledContentObserver newObserver(
			final WeakReference<ContactSearchProvider> providerRef) {
		return new ThrottledContentObserver(200) {
			@Override
			public void onThrottledChange() {
				ContactSearchProvider provider = providerRef.get();
				if (provider != null) {
					provider.setUnInitedLocked();
				}
			}

		};
	}

	@Override
	protected void finalize() throws Throwable {
		unregisterObserver();
		super.finalize();
	}
}
