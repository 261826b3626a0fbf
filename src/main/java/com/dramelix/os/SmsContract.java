package com.dramelix.os;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The SMS, MMS and contacts provider locations and column lists that the SMS client reads.
 */
public final class SmsContract {

	public static final Uri MSG_URI = Uri.parse("content://sms");
	public static final Uri mmsUri = Uri.parse("content://mms");
	/** Conversations, one row per thread (recipient_ids, message_count, snippet ...). */
	public static final Uri THREAD_URI = Uri.parse("content://mms-sms/conversations?simple=true");
	/** Canonical addresses: the _id that recipient_ids refer to, and the address. */
	public static final Uri ADDRESS_URI = Uri.parse("content://mms-sms/canonical-addresses");
	/** Observed for any SMS or MMS change. */
	public static final Uri CHANGE_URI = Uri.parse("content://mms-sms/");

	/** Read by index: 0 _id, 1 thread_id, 2 address, 3 date, 4 read, 5 type, 6 body. */
	public static final String[] projection = { "_id", "thread_id", "address", "date", "read", "type", "body" };

	/**
	 * Read by index: 0 contact id, 1 phone row id, 2 phone type, 3 name, 4 number, 5 photo id,
	 * 6 last contacted, 7 starred, 8 phone label, 9 lookup key, 10 SIM.
	 */
	public static final String[] CONTACT_COLUMNS = {
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
			ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.TYPE,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
			ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED,
			ContactsContract.CommonDataKinds.Phone.STARRED,
			ContactsContract.CommonDataKinds.Phone.LABEL,
			ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
			ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY };

	/** Names that dual-SIM builds give the column holding a message's SIM slot. */
	public static final String[] columnNameCandidates = { "sim_id", "simid", "sub_id", "phone_id", "sim_slot", "subscription_id" };

	/** Names that dual-SIM builds give the column holding a message's subscriber id (IMSI). */
	public static final String[] threadColumnCandidates = { "imsi", "sim_imsi", "subscriber_id" };

	private SmsContract() {
	}
}
