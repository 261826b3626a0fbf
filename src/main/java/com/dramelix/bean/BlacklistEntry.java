package com.dramelix.bean;

/**
 * Plain holder whose fields are set directly by callers.
 */
public class BlacklistEntry {

	public long time;
	public String text;
	public int type;
}
