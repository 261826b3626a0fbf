/*
 * Runnable that calls the activity's loadMessagesAndDraft, so that load can be scheduled.
 */
package com.evrovan.valdatra.message.presentation.message;

class LoadMessagesRunnable implements Runnable {
	
	@Override
	public void run() {
		activity.loadMessagesAndDraft();
	}

	LoadMessagesRunnable(ComposeMessageActivity activity) {
		this.activity = activity;
	}

	final ComposeMessageActivity activity;

};
