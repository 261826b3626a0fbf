package com.evrovan.valdatra.framework.bigram;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.init.AbstractInitializable;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.ThrottledContentObserver;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds a call-log number index. On initialization it reads the last 30 days of calls, newest
 * first, and keeps one entry per normalized number. For numbers that belong to a contact it
 * records only the latest call time per contact id. Every other number becomes an unnamed
 * ContactInfo with its own latest time, and those entries are loaded into a native number database
 * that newSearch opens stacks over. Observers on the call log and the contacts mark the loader
 * uninitialized, and the getters return data only while checkInit passes.
 */
public class ContactSearchLoader extends AbstractInitializable {

	private NumberSearchDB searchDB;
	private ArrayList<ContactInfo> contacts;
	private ContactService contactProvider;
	private NumberLookup phoneParser;

	private SparseArray<Long> contactLastCalled;
	private HashMap<String, Long> numberLastCalled;

	public ContactSearchLoader(Context context,
			ContactService contactProvider, NumberLookup phoneParser) {

		this.contactProvider = contactProvider;
		this.phoneParser = phoneParser;

		// Both observers are registered at construction, before any data has been loaded.
		observeCallLog(context);
		observeContacts(context);

	}

	@Override
	public void onInitialize() throws Exception {
		loadData();
	}

	private void loadData() {
		contacts = new ArrayList<ContactInfo>();
		contactLastCalled = new SparseArray<Long>();
		numberLastCalled = new HashMap<String, Long>();

		ContentResolver resolver = ServiceLocator.getInstance().getContext()
				.getContentResolver();
		Calendar today = Calendar.getInstance();
		// The cutoff is the current time minus 30 days. Only calls with a DATE after it are
		// selected, sorted newest first, so the first row seen for a number is its latest call.
		today.add(Calendar.DAY_OF_MONTH, -30);
		Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {
				CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE,
				CallLog.Calls.DURATION }, CallLog.Calls.DATE + ">?",
				new String[] { String.valueOf(today.getTimeInMillis()) },
				CallLog.Calls.DATE + " DESC");

		Set<String> numberParsed = new HashSet<String>();
		String number;
		if (c != null && c.moveToFirst()) {
			try {
				// Advances only when an unknown number is added, so the first ContactInfo argument
				// runs 0, 1, 2 in step with each entry's position in contacts.
				int i = 0;
				do {
					try {
						number = c.getString(0);
						if (TextUtils.isEmpty(number)) {
							// In a do-while loop, continue jumps to the moveToNext condition, so
							// the row is skipped and the loop goes on.
							continue;
						}

						PhoneNumberInfo phoneInfo = phoneParser
								.lookupByNumber(number);
						int type = c.getInt(1);
						long time = c.getLong(2);

						String normalized = phoneInfo.getNormalizedNumber();
						// Rows are deduplicated by normalized number, so two spellings of the same
						// number count once. Because the number is marked before the contact
						// check, numbers that belong to contacts are deduplicated too.
						if (numberParsed.contains(normalized)) {
							continue;
						}
						numberParsed.add(normalized);

						ContactInfo contactInfo = contactProvider.getContactInfo(phoneInfo);
						if (contactInfo != null) {
							int contactId = contactInfo.getContactId();
							// Calls arrive newest first, so keeping only the first time seen
							// leaves each contact's latest call. The contact's numbers stay out of
							// the number database.
							if (contactLastCalled.get(contactId) == null) {
								contactLastCalled.append(contactId, time);
							}
							continue;
						}

						ContactInfo contact = new ContactInfo(i++, "", time,
								normalized, type);
						contacts.add(contact);

						numberLastCalled.put(normalized, time);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (c.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}

		// When every recent number belongs to a contact, searchDB is not assigned, and newSearch
		// then returns null.
		if (!contacts.isEmpty()) {
			int searchDBPointer = ContactNative.openNumberDB(contacts
					.toArray(new ContactInfo[0]));
			searchDB = new NumberSearchDB(searchDBPointer);
		}
	}

	public NumberSearchWorker newSearch() {
		synchronized (this) {
			// Each call creates a new native stack over the shared database, and the worker
			// receives its own array copy of contacts.
			if (checkInit() && searchDB != null) {
				int pointer = ContactNative.newNumberStack(searchDB
						.getHandle());
				return new NumberSearchWorker(pointer, searchDB,
						contacts.toArray(new ContactInfo[0]),
						2);

			}
		}
		return null;
	}

	private void observeCallLog(Context context) {
		ContentObserver observer = new ThrottledContentObserver(100) {
			@Override
			public void onThrottledChange() {
				// Any call-log change marks the loader uninitialized, which makes the getters
				// return null until checkInit passes again.
				ContactSearchLoader.this.setUnInitedLocked();
			}

		};
		context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
				true, observer);
	}

	private void observeContacts(Context context) {
		ContentObserver observer = new ThrottledContentObserver(200) {
			@Override
			public void onThrottledChange() {
				ContactSearchLoader.this.setUnInitedLocked();
			}
		};
		context.getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, true, observer);
	}

	@Override
	public void onClearInitedState() {
		// Drops every loaded structure, so the next load starts again from the call log.
		searchDB = null;
		contacts = null;
		contactLastCalled = null;
		numberLastCalled = null;
	}

	public SparseArray<Long> getContactLastCalled() {
		synchronized (this) {
			// Returns the live array, not a copy, or null when the loader is not initialized.
			return checkInit() ? contactLastCalled : null;
		}

	}

	public HashMap<String, Long> getNumberLastCalled() {
		synchronized (this) {
			return checkInit() ? numberLastCalled : null;
		}
	}
}
