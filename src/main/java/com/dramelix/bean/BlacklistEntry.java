package com.dramelix.bean;

/**
 * Plain holder whose fields are set directly by callers.
 */
public class BlacklistEntry {

	public long date;
	public String number;
	public int type;
}
