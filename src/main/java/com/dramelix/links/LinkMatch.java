/*
 * Holder for one detected link: its type, text range, text parts and reply number.
 */
package com.dramelix.links;

public class LinkMatch
{
	public LinkType type;
	public String prefix, content;
	public boolean hasPrefix = false;
	public int start, end;
	public String number;
}
