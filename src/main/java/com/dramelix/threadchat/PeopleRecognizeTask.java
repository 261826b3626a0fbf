package com.dramelix.threadchat;

import android.content.Context;

import com.dramelix.bean.MergedMsgNode;
import com.dramelix.bean.TelNode;
import com.dramelix.kernel.PeopleRecognizer;

/**
 * Runs the sender-name recognition of a stranger's thread again on a message that just came in
 * or went out; when it names the sender, the conversation title shows the name.
 */
class PeopleRecognizeTask implements Runnable {

	private final int threadId;
	private final String number;
	private final ThreadItem item;
	private final ContactLookupHandler handler;

	/** The context is the conversation screen's; the recognizer keeps its own. */
	PeopleRecognizeTask(Context context, int threadId, String number, ThreadItem item, ContactLookupHandler handler) {
		this.threadId = threadId;
		this.number = number;
		this.item = item;
		this.handler = handler;
	}

	@Override
	public void run() {
		if (!(item instanceof MergedMsgNode)) {
			return;
		}
		MergedMsgNode msg = (MergedMsgNode) item;
		TelNode info = new TelNode();
		info.threadId = threadId;
		info.number = number;
		info.address = msg.address != null ? msg.address : number;
		info.body = msg.body;
		info.date = msg.date;
		PeopleRecognizer.getInstance().recognName(info);
		if (info.nameType != TelNode.NAME_TYPE_NUMBER && info.name != null) {
			handler.postName(info.name, number, info.nameType);
		}
	}
}
