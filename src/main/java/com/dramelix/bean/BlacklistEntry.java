/*
 * Plain holder of a number with a long time and an int type, set directly by callers.
 */
package com.dramelix.bean;

public class BlacklistEntry {

	public long time;
	public String number;
	public int type;
}
