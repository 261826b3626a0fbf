package com.evrovan.valdatra.framework.phonefilter;

/**
 * Blacklist entry with sync fields. lastModify is compared with uploaded items before they are
 * marked synced.
 */
public class UserBlacklistEntry extends BlacklistEntry {
	public long lastModify = 0;
	public String operation = "";
	public boolean enabled = false;

	public UserBlacklistEntry(int id, String phone, String name,
			String phoneMark, int permitType, long timestamp, String comment,
			long lastModify, String operation, int enabled) {
		super(id, phone, name, phoneMark, permitType, timestamp, comment);
		
		this.lastModify = lastModify;
		this.operation = operation;
		// Any nonzero value counts as enabled, zero as disabled.
		this.enabled = (enabled != 0) ? true : false;
	}
}
