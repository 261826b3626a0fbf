package com.dramelix.smsmms;

import com.dramelix.bean.TelNode;

/**
 * One message found by a search of the SMS provider (SmsSearcher), with the conversation node it
 * belongs to once the list has looked that up.
 */
public class MessageItem {
	public final String name;
	public final String address;
	public final String body;
	public final long date;
	public final int type;
	public final int threadId;
	public final int msgId;
	public TelNode telNode;

	public MessageItem(String name, String address, String body, long date, int type, int threadId, int msgId) {
		this.name = name;
		this.address = address;
		this.body = body;
		this.date = date;
		this.type = type;
		this.threadId = threadId;
		this.msgId = msgId;
	}
}
