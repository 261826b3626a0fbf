/*
 * A blacklist entry with the sync fields the account store tracks: the last change time, the
 * pending operation and whether it has been synced.
 */
package com.evrovan.valdatra.framework.phonefilter;

public class UserBlacklistEntry extends BlacklistEntry {
	public long lastModify = 0;
	public String operation = "";
	public boolean synced = false;

	public UserBlacklistEntry(int id, String phone, String name,
			String phoneMark, int permitType, long timestamp, String comment,
			long lastModify, String operation, int synced) {
		super(id, phone, name, phoneMark, permitType, timestamp, comment);
		
		this.lastModify = lastModify;
		this.operation = operation;
		// Any nonzero sync_state counts as synced.
		this.synced = (synced != 0) ? true : false;
	}
}
