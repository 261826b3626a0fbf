package com.dramelix.bean;

/**
 * Plain holder whose fields are set directly by callers.
 */
public class IndexedMsg {
	public MsgNode node;
	public int count;
	public int kind;
}
