/*
 * Serializable call-log entry that adds time, call type, duration, mark, contact and SIM slot
 * fields to CallItem.
 */
package com.evrovan.valdatra.app.callrecord;

import com.evrovan.valdatra.framework.incoming.CallItem;

import java.io.Serializable;

public class CallRecord extends CallItem implements Serializable {
	public long time;
	public int type;
	public long duration;
	public boolean isMarked;
	public boolean isContact;
	public int simId;
}
