package com.evrovan.valdatra.message.presentation.message;

/**
 * Calls exitNonMsgState on the handler's activity; passed to exitComposeMessageActivity.
 */
class ExitComposeRunnable implements Runnable {
	
	final BackgroundQueryHandler handler;

	ExitComposeRunnable(BackgroundQueryHandler handler) {
		this.handler = handler;
	}
	@Override
	public void run() {
		handler.activity.exitNonMsgState();
	}
}
