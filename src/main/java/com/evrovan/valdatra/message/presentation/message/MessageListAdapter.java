package com.evrovan.valdatra.message.presentation.message;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony.TextBasedSmsColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.valdatra.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The rows of a conversation, one MessageListItem per SMS of the cursor (queried with PROJECTION).
 * Items are kept by message id until the cursor changes, so a row and the long-press menu share
 * one MessageItem. A row shows its time when it is the first or comes more than five minutes after
 * the one before.
 */
public class MessageListAdapter extends CursorAdapter {
	public static final String[] PROJECTION = { "thread_id", "_id", "address", "body", "date", "read", "type",
			"status", "locked", "error_code" };

	private static final long TIME_STAMP_GAP = 5 * 60 * 1000L;

	public interface OnDataSetChangedListener {
		void onDataSetChanged(MessageListAdapter adapter);

		void onContentChanged(MessageListAdapter adapter);
	}

	/** Column indexes of PROJECTION. */
	public static class ColumnsMap {
		public int mColumnMsgId = 1;
		public int mColumnSmsAddress = 2;
		public int mColumnSmsBody = 3;
		public int mColumnSmsDate = 4;
		public int mColumnSmsType = 6;
		public int mColumnSmsStatus = 7;
		public int mColumnSmsLocked = 8;
		public int mColumnSmsErrorCode = 9;
	}

	private final LayoutInflater mInflater;
	private final ColumnsMap mColumnsMap = new ColumnsMap();
	private final HashMap<Long, MessageItem> mItems = new HashMap<Long, MessageItem>();
	private final HashSet<Long> mSendingIds = new HashSet<Long>();
	private OnDataSetChangedListener mOnDataSetChangedListener;
	private OnMessageItemClicked mMessageClickedHandler;
	private boolean mIsGroup;
	private String mHighLightKeyword;

	public MessageListAdapter(Context context, Cursor cursor, ListView listView, boolean useDefaultColumnsMap,
			int recipientCount, TextView textForAnimation) {
		super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
		mInflater = LayoutInflater.from(context);
		mIsGroup = recipientCount > 1;
	}

	public void setOnDataSetChangedListener(OnDataSetChangedListener listener) {
		mOnDataSetChangedListener = listener;
	}

	public void setMessageClickedHandler(OnMessageItemClicked handler) {
		mMessageClickedHandler = handler;
	}

	public void setIsGroupConversation(boolean isGroup) {
		mIsGroup = isGroup;
	}

	public void updateRecipientsCount(int count) {
		setIsGroupConversation(count > 1);
	}

	/** Colours the keyword in the rows formatted from now on. */
	public void setHighLightSearch(String keyword) {
		mHighLightKeyword = keyword;
		notifyDataSetChanged();
	}

	/** Whether a bound row shows a message still going out. */
	public boolean isPlayingAnims() {
		return !mSendingIds.isEmpty();
	}

	public void cancelBackgroundLoading() {
		mItems.clear();
		mSendingIds.clear();
	}

	@Override
	public void changeCursor(Cursor cursor) {
		cancelBackgroundLoading();
		super.changeCursor(cursor);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mOnDataSetChangedListener != null) {
			mOnDataSetChangedListener.onDataSetChanged(this);
		}
	}

	@Override
	protected void onContentChanged() {
		if (mOnDataSetChangedListener != null) {
			mOnDataSetChangedListener.onContentChanged(this);
		}
	}

	/** The message at position with the others of its group send (just itself here); null when none. */
	public ArrayList<MessageItem> getCurrentMessageItems(int position) {
		Cursor cursor = (Cursor) getItem(position);
		if (cursor == null) {
			return null;
		}
		MessageItem item = getMessageItem(cursor);
		if (item == null) {
			return null;
		}
		ArrayList<MessageItem> items = new ArrayList<MessageItem>();
		items.add(item);
		return items;
	}

	/** The position of the message sent or received at date, else the last one. */
	public int getPositionByDate(long date) {
		Cursor cursor = getCursor();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				if (cursor.getLong(mColumnsMap.mColumnSmsDate) == date) {
					return cursor.getPosition();
				}
			} while (cursor.moveToNext());
		}
		return getCount() - 1;
	}

	/** Received and sent rows are recycled apart: a row shows only its own direction's views. */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Cursor cursor = (Cursor) getItem(position);
		return cursor != null && cursor.getInt(mColumnsMap.mColumnSmsType) == TextBasedSmsColumns.MESSAGE_TYPE_INBOX ? 0 : 1;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.message_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		MessageItem item = getMessageItem(cursor);
		if (item == null || !(view instanceof MessageListItem)) {
			return;
		}
		int position = cursor.getPosition();
		long date = item.mTimestamp;
		long previous = cursor.moveToPrevious() ? cursor.getLong(mColumnsMap.mColumnSmsDate) : 0;
		cursor.moveToPosition(position);
		item.setShouldShowTimeStamp(position == 0 || date - previous > TIME_STAMP_GAP);
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(date);
		item.setShouldShowYear(then.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR));
		if (mIsGroup && item.getGroupSms() == null) {
			ArrayList<MessageItem> group = new ArrayList<MessageItem>();
			group.add(item);
			item.setGroupSms(group);
		}

		MessageListItem row = (MessageListItem) view;
		if (mHighLightKeyword != null) {
			row.highLightKey(mHighLightKeyword);
		}
		row.setMessageClickedHandler(mMessageClickedHandler);
		row.bind(item, mIsGroup, false, null, cursor.isLast());
		if (item.isSending()) {
			mSendingIds.add(item.getMessageId());
			row.doSendingAnims();
		} else {
			mSendingIds.remove(item.getMessageId());
			row.clearAllAnims();
		}
	}

	private MessageItem getMessageItem(Cursor cursor) {
		long id = cursor.getLong(mColumnsMap.mColumnMsgId);
		MessageItem item = mItems.get(id);
		if (item == null) {
			try {
				item = new MessageItem(mContext, "sms", cursor, mColumnsMap);
				mItems.put(id, item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return item;
	}
}
