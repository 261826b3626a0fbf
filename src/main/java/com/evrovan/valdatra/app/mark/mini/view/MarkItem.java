package com.evrovan.valdatra.app.mark.mini.view;

/**
 * One row of the mini mark list: a tag with its type (0 bad, 1 good, 3 voice), or the "more"
 * row that opens the full mark screen.
 */
public class MarkItem {
	public static final int TYPE_VOICE = 3;

	private final String name;
	private final int type;
	private final boolean more;

	public MarkItem(String name, int type) {
		this.name = name;
		this.type = type;
		this.more = false;
	}

	/** The "more" row. */
	public MarkItem(String name) {
		this.name = name;
		this.type = -1;
		this.more = true;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public boolean isVoice() {
		return type == TYPE_VOICE;
	}

	public boolean isGood() {
		return type == 1;
	}

	public boolean isMore() {
		return more;
	}
}
