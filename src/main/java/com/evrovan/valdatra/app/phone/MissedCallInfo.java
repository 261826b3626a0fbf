package com.evrovan.valdatra.app.phone;

import java.io.Serializable;

/**
 * A missed call as MissedCallActivity shows it, handed over in the "missed_call" extra.
 */
public class MissedCallInfo implements Serializable {
	public String number;
	/** Missed calls from this number in a row. */
	public int count;
	public String mark;
	public long time;
	/** How long it rang, in milliseconds. */
	public long durationMs;
}
