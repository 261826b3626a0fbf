/*
 * Runnable that finishes the handler's activity. BackgroundQueryHandler passes it to
 * exitComposeMessageActivity.
 */
package com.evrovan.valdatra.message.presentation.message;

class FinishActivityRunnable implements Runnable {
	
	final BackgroundQueryHandler handler;

	FinishActivityRunnable(BackgroundQueryHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		handler.activity.finish();
	}

}
