package com.dramelix.threadchat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hands a sender name found by a PeopleRecognizeTask (message 1, obj the name, arg1 the name type,
 * the number in the data under "number") to the conversation title, unless the screen is gone.
 */
class ContactLookupHandler extends Handler {

	private final WeakReference<ChatListCallbacks.SelectListener> listenerRef;

	ContactLookupHandler(ChatListCallbacks.SelectListener listener) {
		super(Looper.getMainLooper());
		this.listenerRef = new WeakReference<ChatListCallbacks.SelectListener>(listener);
	}

	void postName(String name, String number, int type) {
		Message msg = obtainMessage(1, type, 0, name);
		msg.getData().putString("number", number);
		sendMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
		ChatListCallbacks.SelectListener listener = listenerRef.get();
		if (listener != null && msg.what == 1) {
			listener.onTitleChanged((String) msg.obj, msg.getData().getString("number"), msg.arg1);
		}
	}
}
