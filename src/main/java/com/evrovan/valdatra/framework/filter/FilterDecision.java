package com.evrovan.valdatra.framework.filter;

/**
 * What one MessageFilter makes of an SMS: a score added to the total (negative lets the message
 * pass at once), the result code that tells which rule decided, and flags noting what was seen.
 */
public class FilterDecision {
	private final int score;
	private final int resultCode;
	private final int flags;

	public FilterDecision(int score, int resultCode, int flags) {
		this.score = score;
		this.resultCode = resultCode;
		this.flags = flags;
	}

	public int getScore() {
		return score;
	}

	public int getResultCode() {
		return resultCode;
	}

	public int getFlags() {
		return flags;
	}
}
