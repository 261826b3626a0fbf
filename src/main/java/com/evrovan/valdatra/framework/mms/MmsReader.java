package com.evrovan.valdatra.framework.mms;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.incoming.CallItemExtra;

import java.util.ArrayList;

/**
 * Reads the MMS inbox of the phone's message store: each message's sender, subject, time and ids, as
 * the lists that take numbers from received messages show them. A missing store reads as empty.
 */
public final class MmsReader {

	private static final Uri MMS_INBOX = Uri.parse("content://mms/inbox");
	/** The address row of a message's sender (PduHeaders.FROM). */
	private static final int ADDRESS_TYPE_FROM = 137;

	private static final MmsReader instance = new MmsReader();

	public static MmsReader getInstance() {
		return instance;
	}

	private MmsReader() {
	}

	private ContentResolver resolver() {
		return ServiceLocator.getInstance().getContext().getContentResolver();
	}

	/**
	 * The inbox messages, newest first: number and name hold the sender, sourceText the subject,
	 * timestamp the time in ms, callCount the message id and smsCount its thread.
	 */
	public ArrayList<CallItemExtra> getInboxMessages() {
		ArrayList<CallItemExtra> items = new ArrayList<CallItemExtra>();
		Cursor c = resolver().query(MMS_INBOX, new String[] { "_id", "thread_id", "date", "sub" }, null, null,
				"date DESC");
		if (c == null) {
			return items;
		}
		try {
			while (c.moveToNext()) {
				int id = c.getInt(0);
				String sender = getSender(id);
				if (TextUtils.isEmpty(sender)) {
					continue;
				}
				CallItemExtra item = new CallItemExtra();
				item.number = sender;
				item.name = sender;
				item.callCount = id;
				item.smsCount = c.getInt(1);
				// The MMS store keeps seconds.
				item.timestamp = c.getLong(2) * 1000;
				item.sourceText = c.getString(3);
				items.add(item);
			}
		} finally {
			c.close();
		}
		return items;
	}

	/** The senders of the inbox messages, newest first. */
	public ArrayList<String> getInboxAddresses() {
		ArrayList<String> numbers = new ArrayList<String>();
		for (CallItemExtra item : getInboxMessages()) {
			numbers.add(item.number);
		}
		return numbers;
	}

	public void deleteMessage(int id) {
		resolver().delete(Uri.parse("content://mms/" + id), null, null);
	}

	private String getSender(int id) {
		Cursor c = resolver().query(Uri.parse("content://mms/" + id + "/addr"), new String[] { "address" },
				"type=?", new String[] { String.valueOf(ADDRESS_TYPE_FROM) }, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
