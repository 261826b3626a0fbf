package com.evrovan.valdatra.message.presentation.message;

/**
 * Leaves the handler's activity for the conversation list; passed to exitComposeMessageActivity.
 */
class ExitComposeRunnable implements Runnable {
	
	final BackgroundQueryHandler handler;

	ExitComposeRunnable(BackgroundQueryHandler handler) {
		this.handler = handler;
	}
	@Override
	public void run() {
		handler.activity.goToConversationList();
	}
}
