/*
 * Actions a link menu can report to the callback.
 */
package com.dramelix.links;

public enum MenuAction
{
	Dial,
	SendMsg,
	SaveNumToPhonebook,
	Copy,
	LaunchWebAddr,
	;
}
