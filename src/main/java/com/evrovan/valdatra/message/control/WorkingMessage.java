package com.evrovan.valdatra.message.control;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.dramelix.os.SmsContract;
import com.evrovan.valdatra.message.control.contact.ContactList;
import com.evrovan.valdatra.message.data.Conversation;

/**
 * The text being written in a conversation: sent through SmsManager and stored in the SMS
 * provider (type 4 while going out, then 2 sent or 5 failed), or kept there as the thread's draft
 * (type 3).
 */
public class WorkingMessage {
	private static final String SMS_BODY = "sms_body";
	private static final int TYPE_SENT = 2;
	private static final int TYPE_DRAFT = 3;
	private static final int TYPE_OUTBOX = 4;
	private static final int TYPE_FAILED = 5;

	private final Context mContext;
	private final MessageSendCallback mCallback;
	private Conversation mConversation;
	private CharSequence mText;
	private boolean mDiscarded;

	private WorkingMessage(Context context) {
		mContext = context;
		mCallback = context instanceof MessageSendCallback ? (MessageSendCallback) context : null;
	}

	/** An empty message; a context that is a MessageSendCallback hears about its sending. */
	public static WorkingMessage createEmpty(Context context) {
		return new WorkingMessage(context);
	}

	/** A message holding the thread's draft, if it has one; onDraftLoaded runs once it is read. */
	public static WorkingMessage loadDraft(Context context, Conversation conversation, Runnable onDraftLoaded) {
		WorkingMessage message = new WorkingMessage(context);
		message.mConversation = conversation;
		if (conversation.getThreadId() > 0) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(SmsContract.MSG_URI, new String[] { "body" },
						"thread_id=? AND type=" + TYPE_DRAFT, new String[] { String.valueOf(conversation.getThreadId()) },
						null);
				if (cursor != null && cursor.moveToFirst()) {
					message.mText = cursor.getString(0);
					conversation.setHasDraft(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (onDraftLoaded != null) {
			onDraftLoaded.run();
		}
		return message;
	}

	/** After a send the conversation has no draft left. */
	public static void clearConversation(Conversation conversation) {
		conversation.setHasDraft(false);
	}

	public void setConversation(Conversation conversation) {
		mConversation = conversation;
	}

	public void setText(CharSequence text) {
		mText = text;
	}

	public CharSequence getText() {
		return mText;
	}

	public boolean isWorthSaving() {
		return !TextUtils.isEmpty(mText);
	}

	/** Drops the message and the thread's stored draft. */
	public void discard() {
		mDiscarded = true;
		deleteDraft();
	}

	public void unDiscard() {
		mDiscarded = false;
	}

	public boolean isDiscarded() {
		return mDiscarded;
	}

	/**
	 * Stores the text as the thread's only draft (a discarded or empty message is not stored),
	 * then tells listener, when there is one.
	 */
	public void saveDraft(boolean isStopping, DraftSaveListener listener) {
		if (!mDiscarded && isWorthSaving() && mConversation != null
				&& !mConversation.getRecipients().isEmpty()) {
			deleteDraft();
			ContentValues values = newRow(mConversation.getRecipients().get(0).getNumber(), mText.toString(), TYPE_DRAFT);
			try {
				mContext.getContentResolver().insert(SmsContract.MSG_URI, values);
				mConversation.ensureThreadId();
				mConversation.setHasDraft(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (listener != null) {
			listener.saveDraftFinished();
		}
	}

	public void readStateFromBundle(Bundle bundle) {
		setText(bundle.getString(SMS_BODY));
	}

	public void writeStateToBundle(Bundle bundle) {
		if (mText != null) {
			bundle.putString(SMS_BODY, mText.toString());
		}
	}

	/**
	 * Recipients are set on the conversation itself (setRecipients), so there is nothing pending
	 * to copy over.
	 */
	public void syncWorkingRecipients() {
	}

	/**
	 * Sends the text to each number of recipients (serialized ContactList; the conversation's own
	 * recipients when empty), storing each message, and drops the draft.
	 */
	public void send(String recipients) {
		String body = mText == null ? "" : mText.toString();
		String[] numbers = TextUtils.isEmpty(recipients) ? mConversation.getRecipients().getNumbers()
				: ContactList.parse(recipients).getNumbers();
		tell(false);
		deleteDraft();
		for (String number : numbers) {
			sendOne(number, body, null);
		}
		mConversation.ensureThreadId();
		clearConversation(mConversation);
		tell(true);
	}

	/** Sends a stored message (msgId in the SMS provider) again, and records the new outcome on it. */
	public void resend(String number, String body, long threadId, long msgId) {
		tell(false);
		sendOne(number, body, ContentUris.withAppendedId(SmsContract.MSG_URI, msgId));
		tell(true);
	}

	/**
	 * Tells the callback that the message is about to go (false) or went (true), on the main
	 * thread after send has returned, as Android's compose screen hears it: the caller marks
	 * itself sending once send returns, and the callbacks clear that mark.
	 */
	private void tell(final boolean sent) {
		if (mCallback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sent) {
					mCallback.onMessageSent();
				} else {
					mCallback.onPreMessageSent();
				}
			}
		});
	}

	private void sendOne(String number, String body, Uri stored) {
		try {
			if (stored == null) {
				stored = mContext.getContentResolver().insert(SmsContract.MSG_URI, newRow(number, body, TYPE_OUTBOX));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		int type = TYPE_SENT;
		try {
			SmsManager smsManager = SmsManager.getDefault();
			if (SmsMessage.calculateLength(body, false)[0] > 1) {
				smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(body), null, null);
			} else {
				smsManager.sendTextMessage(number, null, body, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			type = TYPE_FAILED;
		}
		if (stored != null) {
			ContentValues values = new ContentValues();
			values.put("type", type);
			values.put("date", System.currentTimeMillis());
			try {
				mContext.getContentResolver().update(stored, values, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private ContentValues newRow(String number, String body, int type) {
		ContentValues values = new ContentValues();
		values.put("address", number);
		values.put("body", body);
		values.put("date", System.currentTimeMillis());
		values.put("read", 1);
		values.put("type", type);
		if (mConversation != null && mConversation.getThreadId() > 0) {
			values.put("thread_id", mConversation.getThreadId());
		}
		return values;
	}

	private void deleteDraft() {
		if (mConversation == null || mConversation.getThreadId() <= 0) {
			return;
		}
		try {
			mContext.getContentResolver().delete(SmsContract.MSG_URI, "thread_id=? AND type=" + TYPE_DRAFT,
					new String[] { String.valueOf(mConversation.getThreadId()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
