package com.dramelix.threadchat;

/**
 * One row of a conversation: a message (MergedMsgNode), a call record (ThreadListItem) or a
 * separator (TextThreadItem). Rows sort by their timestamp.
 */
public interface ThreadItem extends Comparable<Object> {

	boolean isAddressLabel();

	boolean isRecalled();

	int getSortOrder();

	long getTimestamp();

	boolean isFlagged();

	boolean isMessage();

	boolean isFailed();

	boolean isSelectable();

	boolean isMms();

	boolean containsId(int viewType);

	int getViewType();

	String getAddress();

	void setDimmed(boolean selected);
}
