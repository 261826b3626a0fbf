/*
 * Represents a call record in a thread's item list. It keeps time, state and duration, sorts by
 * time, and shows a connected or unanswered label followed by the formatted time. It is never a
 * message or selectable, and its view type is 4.
 */
package com.dramelix.threadchat;

public class ThreadListItem implements ThreadItem {

	public final long time;
	public final int state;
	public final long duration;

	public ThreadListItem(long time, int state, long duration) {
		super();
		this.time = time;
		this.state = state;
		this.duration = duration;
	}

	/**
	 * State 1 counts as connected, and state 2 only with a positive duration, so state 2 with
	 * duration 0 is not. State 3 and unknown states are not connected.
	 */
	public boolean isConnected() {
		switch (state) {
		case 2:
			return duration > 0 ? true : false;
		case 3:
			return false;
		case 1:
			return true;
		default:
			return false;
		}
	}

	private String statusText() {
		return isConnected() ? "已通话" : "未接通";
	}

	@Override
	public boolean isAddressLabel() {
		return false;
	}

	@Override
	public boolean isRecalled() {
		return false;
	}

	@Override
	public int getSortOrder() {
		return -1;
	}

	@Override
	public long getTimestamp() {
		return time;
	}

	@Override
	public boolean isFlagged() {
		return false;
	}

	@Override
	public boolean isMessage() {
		return false;
	}

	@Override
	public boolean isFailed() {
		return true;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public boolean isMms() {
		return false;
	}

	@Override
	public boolean containsId(int viewType) {
		return false;
	}

	@Override
	public int getViewType() {
		return 4;
	}

	@Override
	public int compareTo(Object another) {
		return compareWith((ThreadItem) another);
	}

	/**
	 * Ascending by timestamp, so 100 against 200 gives -1.
	 */
	public int compareWith(ThreadItem another) {
		long otherTimestamp = another.getTimestamp();
		return time < otherTimestamp ? -1 : (time == otherTimestamp ? 0 : 1);
	}

	@Override
	public String toString() {
		return statusText() + "   " + ChatUiHelper.formatMessageTime(time);
	}

	@Override
	public String getAddress() {
		return "";
	}

	@Override
	public void setDimmed(boolean ss) {
	}
}
