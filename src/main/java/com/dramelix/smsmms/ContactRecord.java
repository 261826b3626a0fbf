package com.dramelix.smsmms;

/**
 * A contact as ContactRepository finds it: its id and the name to show.
 */
public class ContactRecord {
	public final long id;
	public final String name;

	public ContactRecord(long id, String name) {
		this.id = id;
		this.name = name;
	}
}
