package com.dramelix.threadchat;

/**
 * A separator row of a conversation showing one line of text (the sender of the rows below it).
 * It has no time of its own, cannot be selected and uses view type 11.
 */
public class TextThreadItem implements ThreadItem {

	private final String text;

	public TextThreadItem(String text) {
		this.text = text;
	}

	@Override
	public boolean isAddressLabel() {
		return true;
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
		return 0;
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
		return false;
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
		return 11;
	}

	@Override
	public String getAddress() {
		return text;
	}

	@Override
	public void setDimmed(boolean selected) {
	}

	@Override
	public int compareTo(Object another) {
		long other = ((ThreadItem) another).getTimestamp();
		return 0 < other ? -1 : (0 == other ? 0 : 1);
	}
}
