/*
 * Builds the contact picker list. doWork walks the activity's contact cursor, reading column 0 as
 * the number, 1 as the display name and 2 as the contact id. It skips blocked numbers and merges
 * rows that share a contact id into one ContactItem, keeping first-seen order. onCompletion then
 * either fills the contact adapter or shows the empty tip.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.database.Cursor;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.message.presentation.recipient.ContactItem;

import java.util.ArrayList;
import java.util.HashMap;

class LoadContactTask extends BackgroundTask {

	final ComposeMessageActivity activity;
	/**
	 * Maps each contact id to the same list object stored as that contact's item.numbers, so a
	 * later row appends to the item already in result. Example: rows (n1, A, 7) and (n2, A, 7)
	 * give one item with id 7 and numbers [n1, n2].
	 */
	private HashMap tempMap = new HashMap();
	
	LoadContactTask(ComposeMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ArrayList doWork() {
		
		ArrayList<ContactItem> result = new ArrayList<ContactItem>();

		Cursor cursor = this.activity.getContactCursor();

		if (cursor != null) {
			try {
				
				// Cancellation is checked before every row, so a cancelled task stops early and
				// returns the items built so far.
				while (!isCancelled() && cursor.moveToNext()) {
					
					// The number stored in items is the one from the lookup result, not the raw
					// cursor string.
					PhoneNumberInfo info = ServiceLocator.getInstance().getService(NumberLookup.class).lookupByNumber(cursor.getString(0));
					
					String displayName = cursor.getString(1);
					String contactId = cursor.getString(2);

					// Numbers the black list blocks for calls and SMS (type 3) are skipped and never become
					// part of any item.
					if(ServiceLocator.getInstance().getService(PhoneFilterApi.class).isBlockedWithType(info, 3)) {
						continue;
					}

					// group all numbers of one contact into a single item
					ArrayList existList = (ArrayList) tempMap.get(contactId);
					if(existList == null) {
						existList = new ArrayList();
						existList.add(info.getNumber());
						ContactItem item = new ContactItem();
						item.name = displayName;
						item.id = contactId;
						item.numbers = existList;
						result.add(item);
					} else {
						existList.add(info.getNumber());
						tempMap.remove(contactId);	
					}
					
					tempMap.put(contactId, existList);
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return result;
	}

	@Override
	protected void onCompletion(Object result, Throwable error, boolean cancelled) {
		// This bridge casts the untyped result and delegates to the typed overload below.
		this.onCompletion((ArrayList) result, error, cancelled);
	}

	protected void onCompletion(ArrayList result, Throwable error, boolean cancelled) {

		// Checked again so that a load cancelled after doWork changes nothing on screen.
		if (!isCancelled()) {

			// closeDialog is reached only when at least one contact item was loaded.
			if (result == null || result.size() == 0) {
				this.activity.mEmptyTip.showEmpty();
			} else {
				this.activity.mContactListAdapter.setData(result);
				this.activity.mContactListAdapter.notifyDataSetChanged();

				this.activity.closeDialog();
			}
		}

	}

}
