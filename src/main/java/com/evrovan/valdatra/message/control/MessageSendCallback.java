package com.evrovan.valdatra.message.control;

/**
 * The screen a WorkingMessage sends for: told before the message goes out and once it is sent.
 */
public interface MessageSendCallback {
	void onPreMessageSent();

	void onMessageSent();
}
