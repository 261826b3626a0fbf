/*
 * Adds per-event details to a call entry: source text, time, SIM slot, direction, centre and
 * duration.
 */
package com.evrovan.valdatra.framework.incoming;

public class CallItemDetail extends CallItem {
	public String sourceText;
	public long timestamp;
	public int simSlot;
	public boolean isOutgoing;
	public String serviceCenter;
	public String dateText;
	public int durationSeconds;
}
