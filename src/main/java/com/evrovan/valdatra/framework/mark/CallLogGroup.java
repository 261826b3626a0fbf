package com.evrovan.valdatra.framework.mark;

/**
 * One row of the mark store: the tag a number was marked with, and whether the mark has reached
 * the server (marked) or waits to be uploaded.
 */
public class CallLogGroup {
	int id;
	String number;
	String tag;
	String time;
	int markType;
	boolean marked;
	int markSource;
	String markTime;
	String markCallTime;
	String markCallDuration;
	int pos;

	public CallLogGroup(int id, String number, String tag, String time, int markType, boolean marked,
			int markSource, String markTime, String markCallTime, String markCallDuration, int pos) {
		this.id = id;
		this.number = number;
		this.tag = tag;
		this.time = time;
		this.markType = markType;
		this.marked = marked;
		this.markSource = markSource;
		this.markTime = markTime;
		this.markCallTime = markCallTime;
		this.markCallDuration = markCallDuration;
		this.pos = pos;
	}

	public String getNumber() {
		return number;
	}

	public String getTag() {
		return tag;
	}

	public String getTime() {
		return time;
	}

	public int getMarkType() {
		return markType;
	}

	/** True once the server has the mark. */
	public boolean isValid() {
		return marked;
	}

	public int getMarkSource() {
		return markSource;
	}

	public String getMarkTime() {
		return markTime;
	}

	public String getMarkCallTime() {
		return markCallTime;
	}

	public String getMarkCallDuration() {
		return markCallDuration;
	}

	public int getPos() {
		return pos;
	}
}
