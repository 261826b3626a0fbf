/*
 * Link kinds, each a distinct bit so several can be combined in one rules mask.
 */
package com.dramelix.links;

public enum LinkType
{
	None(0),
	PhoneNumber(1),
	WebAddr(2),
    ShortcutReply(4),
	
	;

	private final int value;
	private LinkType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return this.value;
	}
}
