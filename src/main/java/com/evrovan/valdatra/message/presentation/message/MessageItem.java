/*
 * Wraps the current row of a message list cursor, reading each value through the ColumnsMap column
 * indexes. Only the type "sms" is accepted; any other type makes the constructor throw. Box type
 * and status are turned into incoming, outgoing, failed and sending checks and a DeliveryStatus.
 * The formatted text cache is invalidated whenever the sending state flips. Further flags hold
 * display state: long click, timestamp, year and a group-send list.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.TextBasedSmsColumns;
import android.text.TextUtils;

import com.evrovan.valdatra.message.control.contact.Contact;
import com.dramelix.os.SmsContract;

import java.util.ArrayList;

/**
 * An item in the list
 */
public class MessageItem {

	public final Context mContext;
	public Uri mMessageUri;

	/**
	 * The constructor reads only the row the cursor is already on and never moves it.
	 */
	public Cursor mCursor;
	public MessageListAdapter.ColumnsMap mColumnsMap;

	public final long mMsgId;

	public final String mType;
	public final int mBoxId;
	public int mErrorType;
	public String mSubject;

	public int mMmsStatus;

	public int mErrorCode;

	public int mMessageSize;
	public int mMessageType;

	public DeliveryStatus mDeliveryStatus;

	// mLocked indicates the message is locked or not.
	boolean mLocked;
	String mAddress;

	String mContact;
	boolean mReadReport;

	String mBody;

	String mTextContentType;

	CharSequence mCachedFormattedMessage;
	long mTimestamp;
	/**
	 * Sending state seen at the last cache check; it starts false, so an item that is already
	 * sending clears its cache on the first call.
	 */
	boolean mLastSendingState;
	private boolean mIsLongClicked = false;

	private boolean shouldShowTimeStamp = false;

	private boolean shouldShowYear = false;

	/**
	 * Null until setGroupSms is called.
	 */
	private ArrayList mSameItemForGroupSend;

	/**
	 * mMsgId is read before the type check, so even a rejected type needs a valid id column.
	 */
	MessageItem (Context context, String type, Cursor cursor,
			MessageListAdapter.ColumnsMap columnsMap) throws Exception {

		mContext = context;
		mMsgId = cursor.getLong(columnsMap.mColumnMsgId);
		mType = type;
		mCursor = cursor;
		mColumnsMap = columnsMap;

		if ("sms".equals(mType)) {
			mReadReport = false;

			// Failed is tested before pending because any failed code is also at least the pending
			// code. With the standard values, 0 gives RECEIVED, 32 gives PENDING, 64 gives FAILED
			// and -1 gives NONE.
			long status = cursor.getLong(columnsMap.mColumnSmsStatus);
			if (status == TextBasedSmsColumns.STATUS_NONE) {
				mDeliveryStatus = DeliveryStatus.NONE;
			} else if (status >= TextBasedSmsColumns.STATUS_FAILED) {
				mDeliveryStatus = DeliveryStatus.FAILED;
			} else if (status >= TextBasedSmsColumns.STATUS_PENDING) {
				mDeliveryStatus = DeliveryStatus.PENDING;
			} else {
				mDeliveryStatus = DeliveryStatus.RECEIVED;
			}

			mMessageUri = ContentUris.withAppendedId(SmsContract.MSG_URI, mMsgId);
			mBoxId = cursor.getInt(columnsMap.mColumnSmsType);
			mAddress = cursor.getString(columnsMap.mColumnSmsAddress);
			// If the contact name is empty, the raw address is shown instead.
			String contact = Contact.get(mAddress, false).getName();
			mContact = (TextUtils.isEmpty(contact)) ? mAddress : contact;
			mBody = cursor.getString(columnsMap.mColumnSmsBody);
			mTimestamp = cursor.getLong(columnsMap.mColumnSmsDate);
			mLocked = cursor.getInt(columnsMap.mColumnSmsLocked) != 0;
			mErrorCode = cursor.getInt(columnsMap.mColumnSmsErrorCode);
		} else {

			throw new Exception("Unknown type of the message: " + type);
		}
	}

	public void clearLongClicked() {
		mIsLongClicked = false;
	}

	public int getBoxId() {
		return mBoxId;
	}

	/**
	 * Example: a queued message that then fails turns isSending from true to false, so the next
	 * call returns null and the text must be formatted again.
	 */
	public CharSequence getCachedFormattedMessage() {
		// Drop the cached text when the sending state has changed.
		boolean isSending = isSending();
		if (isSending != mLastSendingState) {
			mLastSendingState = isSending;
			mCachedFormattedMessage = null;
		}
		return mCachedFormattedMessage;
	}

	public ArrayList getGroupSms() {
		return mSameItemForGroupSend;
	}

	public long getMessageId() {
		return mMsgId;
	}

	public boolean isFailedMessage() {
		// Requires both the sms type and the FAILED box.
		return this.isSms() && mBoxId == TextBasedSmsColumns.MESSAGE_TYPE_FAILED;
	}

	/**
	 * Only the inbox box counts as incoming here.
	 */
	public boolean isIncomingMessage() {

		return mBoxId == TextBasedSmsColumns.MESSAGE_TYPE_INBOX;
	}

	public boolean isLongClicked() {
		return mIsLongClicked;
	}

	public boolean isMe() {
		// Only an sms in the inbox or ALL box is treated as not mine; outbox, sent, queued, failed
		// and draft boxes all return true.
		return !((this.isSms() && (mBoxId == TextBasedSmsColumns.MESSAGE_TYPE_INBOX || mBoxId == TextBasedSmsColumns.MESSAGE_TYPE_ALL)));
	}

	public boolean isOutgoingMessage() {
		// The sent box is not included, so a message that has been delivered to the network no
		// longer counts as outgoing.
		return this.isSms() && (mBoxId == TextBasedSmsColumns.MESSAGE_TYPE_FAILED || mBoxId == TextBasedSmsColumns.MESSAGE_TYPE_OUTBOX
				|| mBoxId == TextBasedSmsColumns.MESSAGE_TYPE_QUEUED);
	}

	public boolean isSending() {
		// In effect, this is true only for the outbox and queued boxes.
		return !isFailedMessage() && isOutgoingMessage();
	}

	public boolean isShouldShowTimeStamp() {
		return shouldShowTimeStamp;
	}

	public boolean isShouldShowYear() {
		return shouldShowYear;
	}

	public boolean isSms() {

		return mType.equals("sms");
	}

	public void setCachedFormattedMessage(CharSequence formattedMessage) {
		mCachedFormattedMessage = formattedMessage;
	}

	public void setGroupSms(ArrayList sameItemforGroupSend) {
		this.mSameItemForGroupSend = sameItemforGroupSend;
	}

	public void setIsLongClicked() {
		mIsLongClicked = true;
	}

	public void setShouldShowTimeStamp(boolean shouldShowTimeStamp) {
		this.shouldShowTimeStamp = shouldShowTimeStamp;
	}

	public void setShouldShowYear(boolean showYear) {
		this.shouldShowYear = showYear;
	}

	public enum DeliveryStatus {
		NONE,
		INFO,
		FAILED,
		PENDING,
		RECEIVED
	}

}
