package com.evrovan.valdatra.message.data;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

/**
 * Runs a conversation's queries and deletes off the main thread; subclasses take the results in
 * onQueryComplete and onDeleteComplete.
 */
public class ConversationQueryHandler extends AsyncQueryHandler {

	public ConversationQueryHandler(ContentResolver contentResolver) {
		super(contentResolver);
	}
}
