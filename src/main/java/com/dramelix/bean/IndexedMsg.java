package com.dramelix.bean;

/**
 * Plain holder whose fields are set directly by callers: one part of a numbered multipart
 * message, e.g. "(2/3)" gives index 2 and total 3.
 */
public class IndexedMsg {
	public MsgNode node;
	public int total;
	public int index;
	public int priority;
}
