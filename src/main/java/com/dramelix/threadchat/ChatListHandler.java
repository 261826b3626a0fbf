package com.dramelix.threadchat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.dramelix.SmsHelper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Receives what a BatchDeleteTask reports: message 2 the progress (a Float from 0 to 1), message 3
 * the thread id in arg1 with whether the thread is now empty, message 1 the items left. An empty
 * thread leaves the conversation list at once.
 */
class ChatListHandler extends Handler {

	private final WeakReference<ChatListView> listRef;

	ChatListHandler(ChatListView list) {
		super(Looper.getMainLooper());
		this.listRef = new WeakReference<ChatListView>(list);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			Pair<Boolean, Boolean> removed = (Pair<Boolean, Boolean>) msg.obj;
			if (removed != null && removed.first) {
				SmsHelper.removeNode(msg.arg1);
			}
			return;
		default:
			break;
		}
		ChatListView list = listRef.get();
		if (list == null) {
			return;
		}
		if (msg.what == 1) {
			list.onDeleteFinished((List<ThreadItem>) msg.obj);
		} else if (msg.what == 2) {
			list.setDeleteProgress((Float) msg.obj);
		}
	}
}
