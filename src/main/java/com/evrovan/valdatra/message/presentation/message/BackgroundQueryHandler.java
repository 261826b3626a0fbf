/*
 * Each completion callback is routed by its token and writes directly into the activity's fields:
 * conversation, last message id, message adapter, list view and search flags. A normal list query
 * gives its cursor to the message adapter and then sets the list position. The after-delete query
 * uses its cursor only for the row count. An empty list leaves the compose screen through
 * FinishActivityRunnable or ExitComposeRunnable.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.content.ContentResolver;
import android.database.Cursor;

import com.evrovan.valdatra.message.control.contact.Contact;
import com.evrovan.valdatra.message.control.contact.ContactList;
import com.evrovan.valdatra.message.control.status.MessagingNotification;
import com.evrovan.valdatra.message.data.Conversation;
import com.evrovan.valdatra.message.data.ConversationQueryHandler;
import com.evrovan.valdatra.message.presentation.conversations.ConversationListActivity;

/**
 * Handles the results of the background queries and deletes of the conversation.
 */
final class BackgroundQueryHandler extends ConversationQueryHandler {

	final ComposeMessageActivity activity;
	
	public BackgroundQueryHandler(ComposeMessageActivity activity, ContentResolver contentResolver) {
		super(contentResolver);
		this.activity = activity;
	}

	@Override
	protected final void onDeleteComplete(int token, Object cookie, int result) {
		// The base class handling runs before any of the activity state below is changed.
		super.onDeleteComplete(token, cookie, result);
		// A conversation delete falls through, so it also gets the message delete handling below.
		switch (token) {
		case ConversationListActivity.DELETE_CONVERSATION_TOKEN:
			activity.mConversation.setMessageCount(0);
			// fall through
		case ComposeMessageActivity.DELETE_MESSAGE_TOKEN:

			// Only a Boolean true cookie resets the last message id; a null or other cookie leaves
			// it unchanged.
			if (cookie instanceof Boolean && ((Boolean) cookie).booleanValue()) {
				activity.mLastMessageId = 0;
			}
			MessagingNotification.updateNotifications(activity);
			break;
		}

		// After a conversation delete the draft is discarded, the recipients' contacts invalidated
		// and the activity finished.
		if (token == ConversationListActivity.DELETE_CONVERSATION_TOKEN) {
			// Recipients are read before the draft is discarded and the activity finishes; a null
			// list skips invalidation.
			ContactList records = activity.mConversation.getRecipients();
			activity.mWorkingMessage.discard();
			if (records != null) {
				for (Contact record : records) {
					record.invalidate();
				}
			}
			Conversation.refresh(activity);
			activity.finish();
		} else if (token == ComposeMessageActivity.DELETE_MESSAGE_TOKEN) {
			// A message delete is followed by a MESSAGE_LIST_QUERY_AFTER_DELETE_TOKEN query, which
			// leaves the compose state if no messages remain.
			activity.startMsgListQuery(ComposeMessageActivity.MESSAGE_LIST_QUERY_AFTER_DELETE_TOKEN);
		} 
	}

	@Override
	protected final void onQueryComplete(int token, Object cookie, final Cursor cursor) {
		switch (token) {
		case ComposeMessageActivity.MESSAGE_LIST_QUERY_TOKEN:

			activity.mConversation.setLoading(false);
			// The cookie must carry the conversation id as a Long for the unboxing to succeed.
			final long convId = (Long) cookie;

			if (cursor != null) {
				// An empty list leaves the screen only when deletAction is set; a conversation
				// that simply has no messages yet stays open.
				if (cursor.getCount() == 0) {
					
					if(activity.deletAction) {
						Conversation conversation = Conversation.get(activity, convId);
						if (conversation != null) {
							conversation.clearThreadId();
							conversation.setHasDraft(false);
						}
						
						activity.exitComposeMessageActivity(new FinishActivityRunnable(this));
					}
				}

				// The flag is cleared on every non-null result, so one delete leads to at most one
				// empty-list exit check.
				activity.deletAction = false;
				// The cursor is not closed here because the adapter now holds it, unlike the
				// after-delete branch below.
				activity.mMsgListAdapter.changeCursor(cursor);

				long lastMessageId = 0;
				// The count comes from the adapter after changeCursor, so it reflects the new
				// cursor.
				int count = activity.mMsgListAdapter.getCount();
				if (cursor != null && count > 0) {
					cursor.moveToLast();
					// Column 1 of the last row is read as the newest message id.
					lastMessageId = cursor.getLong(1);
				}

				activity.mLastMessageId = 0;
				activity.mScrollOnSend = false;
				if (cursor != null && count > 0) {
					cursor.moveToLast();
					activity.mLastMessageId = cursor.getLong(1);
				}

				// A normal load selects position getCount(), which is the end of the list; a
				// search entry jumps to the row for mHighLightDate and highlights the keyword.
				if(activity.comeInFromSearch == false) {
					activity.mMsgListView.setSelection(activity.mMsgListAdapter.getCount());
					activity.smoothScrollToEnd(activity.mScrollOnSend || lastMessageId != activity.mLastMessageId, 0);
				} else {
					activity.mMsgListView.setSelection(activity.mMsgListAdapter.getPositionByDate(activity.mHighLightDate));
					activity.mMsgListAdapter.setHighLightSearch(activity.mHighLightKeyword);
				}

				activity.mLastMessageId = lastMessageId;
				activity.mScrollOnSend = false;

				// The conversation's message count is kept equal to the adapter's row count.
				activity.mConversation.setMessageCount(activity.mMsgListAdapter.getCount());

				// Cleared so that only the first load after a search entry positions the list at
				// the search hit.
				activity.comeInFromSearch = false;
			}
			break;

		case ComposeMessageActivity.MESSAGE_LIST_QUERY_AFTER_DELETE_TOKEN:
			final long threadId = (Long) cookie;

			// This cursor is used only for its row count, so it is closed below whether or not the
			// screen is left.
			if (cursor != null && cursor.getCount() == 0) {
				Conversation conversation = Conversation.get(activity, threadId);
				if (conversation != null) {
					conversation.clearThreadId();
					conversation.setHasDraft(false);
				}

				activity.exitComposeMessageActivity(new ExitComposeRunnable(this));
			}
			if (cursor != null) {
				cursor.close();
			}
			break;
		}
	}
}
