package com.evrovan.valdatra.message.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dramelix.os.SmsContract;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.message.control.contact.Contact;
import com.evrovan.valdatra.message.control.contact.ContactList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * An SMS thread: its id in the SMS provider (0 while nothing was sent yet) and its recipients.
 * Conversations with a thread id are shared by id, so a change made through get() reaches the one
 * a screen holds. Its messages are read from content://sms/conversations/{thread id}.
 */
public class Conversation {
	public static final Uri THREADS_URI = Uri.withAppendedPath(SmsContract.MSG_URI, "conversations");

	private static final HashMap<Long, Conversation> sCache = new HashMap<Long, Conversation>();

	private final Context mContext;
	private long mThreadId;
	private ContactList mRecipients = new ContactList();
	private int mMessageCount;
	private boolean mHasDraft;
	private boolean mLoading;
	private boolean mMarkAsReadBlocked;
	private boolean mMarkAsReadWaiting;

	private Conversation(Context context, long threadId) {
		mContext = context.getApplicationContext();
		mThreadId = threadId;
	}

	public static Uri buildUri(long threadId) {
		return ContentUris.withAppendedId(THREADS_URI, threadId);
	}

	public static Conversation createNew(Context context) {
		return new Conversation(context, 0);
	}

	/** The shared conversation of threadId, its recipients read from the thread's messages. */
	public static Conversation fromThreadId(Context context, long threadId) {
		return get(context, threadId);
	}

	public static Conversation get(Context context, long threadId) {
		if (threadId <= 0) {
			return createNew(context);
		}
		synchronized (sCache) {
			Conversation conversation = sCache.get(threadId);
			if (conversation == null) {
				conversation = new Conversation(context, threadId);
				conversation.mRecipients = loadRecipients(context, threadId);
				sCache.put(threadId, conversation);
			}
			return conversation;
		}
	}

	/**
	 * A thread URI (content://sms/conversations/{id}) gives that thread; sms:, smsto:, mms: and
	 * mmsto: URIs give the conversation with the numbers before '?' (separated by ',' or ';').
	 */
	public static Conversation fromUri(Context context, Uri uri) {
		if (uri == null) {
			return createNew(context);
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			try {
				return fromThreadId(context, ContentUris.parseId(uri));
			} catch (Exception e) {
				return createNew(context);
			}
		}
		String numbers = uri.getSchemeSpecificPart();
		int query = numbers.indexOf('?');
		if (query >= 0) {
			numbers = numbers.substring(0, query);
		}
		return fromRecipients(context, ContactList.parse(numbers));
	}

	/** The thread already holding messages with exactly these recipients, else a new one. */
	public static Conversation fromRecipients(Context context, ContactList recipients) {
		long threadId = findThreadId(context, recipients);
		if (threadId > 0) {
			Conversation conversation = get(context, threadId);
			if (conversation.mRecipients.isEmpty()) {
				conversation.mRecipients = recipients;
			}
			return conversation;
		}
		Conversation conversation = createNew(context);
		conversation.mRecipients = recipients;
		return conversation;
	}

	/** Forgets the shared conversations; the next get() reads them again. */
	public static void refresh(Context context) {
		synchronized (sCache) {
			sCache.clear();
		}
	}

	private static ContactList loadRecipients(Context context, long threadId) {
		LinkedHashSet<String> numbers = new LinkedHashSet<String>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(SmsContract.MSG_URI, new String[] { "address" },
					"thread_id=?", new String[] { String.valueOf(threadId) }, "date DESC");
			while (cursor != null && cursor.moveToNext()) {
				if (!TextUtils.isEmpty(cursor.getString(0))) {
					numbers.add(cursor.getString(0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ContactList.parse(TextUtils.join(";", numbers));
	}

	/** A thread is found for one recipient only: the thread of the newest message with that address. */
	private static long findThreadId(Context context, ContactList recipients) {
		if (recipients == null || recipients.size() != 1) {
			return 0;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(SmsContract.MSG_URI, new String[] { "thread_id" },
					"address=?", new String[] { recipients.get(0).getNumber() }, "date DESC");
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	/** Takes the thread the provider gave the recipients' messages, once a first one was stored. */
	public void ensureThreadId() {
		if (mThreadId <= 0) {
			mThreadId = findThreadId(mContext, mRecipients);
			if (mThreadId > 0) {
				synchronized (sCache) {
					sCache.put(mThreadId, this);
				}
			}
		}
	}

	public long getThreadId() {
		return mThreadId;
	}

	public void clearThreadId() {
		synchronized (sCache) {
			sCache.remove(mThreadId);
		}
		mThreadId = 0;
	}

	/** The thread's messages, or null while there is no thread. */
	public Uri getUri() {
		return mThreadId > 0 ? buildUri(mThreadId) : null;
	}

	public ContactList getRecipients() {
		return mRecipients;
	}

	public void setRecipients(ContactList recipients) {
		mRecipients = recipients == null ? new ContactList() : recipients;
	}

	/** Each recipient's name, or its number when it has none, joined by ", ". */
	public String getTitle(boolean withNumbers) {
		StringBuilder title = new StringBuilder();
		for (Contact contact : mRecipients) {
			if (title.length() > 0) {
				title.append(", ");
			}
			String name = contact.getName();
			title.append(TextUtils.isEmpty(name) ? contact.getNumber() : name);
		}
		return title.toString();
	}

	/** The photo of a single recipient in the contacts, else null. */
	public Bitmap getContact() {
		if (mRecipients.size() != 1) {
			return null;
		}
		Cursor cursor = null;
		try {
			Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(mRecipients.get(0).getNumber()));
			cursor = mContext.getContentResolver().query(lookup,
					new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
				InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(
						mContext.getContentResolver(), contactUri);
				if (photo != null) {
					return BitmapFactory.decodeStream(photo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public boolean isInContacts() {
		return mRecipients.size() == 1 && mRecipients.get(0).existsInDatabase();
	}

	/** Whether the single recipient is on the user's black list. */
	public boolean isInBlackList() {
		PhoneFilterApi blackList = ServiceLocator.getInstance().getService(PhoneFilterApi.class);
		return blackList != null && mRecipients.size() == 1
				&& blackList.find(mRecipients.get(0).getNumber()) != null;
	}

	public void reloadContacts() {
		for (Contact contact : mRecipients) {
			contact.invalidate();
		}
	}

	/**
	 * While blocked, marking as read waits; it is done when the block is lifted.
	 */
	public void blockMarkAsRead(boolean block) {
		mMarkAsReadBlocked = block;
		if (!block && mMarkAsReadWaiting) {
			mMarkAsReadWaiting = false;
			markAsRead();
		}
	}

	/** Marks the thread's unread messages read (the provider refuses an app that is not the default). */
	public void markAsRead() {
		if (mThreadId <= 0) {
			return;
		}
		if (mMarkAsReadBlocked) {
			mMarkAsReadWaiting = true;
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("read", 1);
			mContext.getContentResolver().update(SmsContract.MSG_URI, values, "thread_id=? AND read=0",
					new String[] { String.valueOf(mThreadId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLoading(boolean loading) {
		mLoading = loading;
	}

	public int getMessageCount() {
		return mMessageCount;
	}

	public void setMessageCount(int count) {
		mMessageCount = count;
	}

	public boolean hasDraft() {
		return mHasDraft;
	}

	public void setHasDraft(boolean hasDraft) {
		mHasDraft = hasDraft;
	}

	/** The same thread, or for two without a thread the same recipients. */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Conversation)) {
			return false;
		}
		Conversation conversation = (Conversation) other;
		if (mThreadId > 0 || conversation.mThreadId > 0) {
			return mThreadId == conversation.mThreadId;
		}
		return mRecipients.serialize().equals(conversation.mRecipients.serialize());
	}

	@Override
	public int hashCode() {
		return (int) mThreadId;
	}
}
