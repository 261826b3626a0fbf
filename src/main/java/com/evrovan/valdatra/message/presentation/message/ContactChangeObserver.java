/*
 * Handles contact changes at most once per CONTACT_NOTIFY_INTERVAL milliseconds. A handled change
 * marks contacts as not loaded, clears all cached photos and requests a new contact search
 * manager. Changes arriving inside that window are dropped.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.database.ContentObserver;
import android.os.Handler;

import com.evrovan.valdatra.message.control.util.pic.PhotoManager;

class ContactChangeObserver extends ContentObserver {
	
	final ComposeMessageActivity activity;

	ContactChangeObserver(ComposeMessageActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}
	
	
	@Override
	public void onChange(boolean selfChange) {
		long currentTime = System.currentTimeMillis();
		if((currentTime - activity.lastContactChange) > ComposeMessageActivity.CONTACT_NOTIFY_INTERVAL) {
			activity.lastContactChange = System.currentTimeMillis();
			activity.loaded = false;
			PhotoManager.getInst().clearAllCache();
			activity.needCreateNewContactSearchManager = true;
		}
	}

}
