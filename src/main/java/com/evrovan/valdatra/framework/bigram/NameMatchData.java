/*
 * Value object for one native name match. It holds the index of the matched contact, the start and
 * length of each matched character run, and their total length. The arrays are stored as given and
 * are not copied.
 */
package com.evrovan.valdatra.framework.bigram;

public class NameMatchData {

	private int mIndex;
	private int[] mHitIndex;
	private int[] mHitLength;
	private int mTotalHitMatchLength;

	public NameMatchData(int contactId, int[] hitIndex, int[] hitLength,
			int totalHitMatchLength) {
		super();
		// This index is the position of the contact in the array used for the search, because
		// SearchHit indexes contacts with it.
		this.mIndex = contactId;
		this.mHitIndex = hitIndex;
		this.mHitLength = hitLength;
		this.mTotalHitMatchLength = totalHitMatchLength;
	}

	public int getContactId() {
		return mIndex;
	}

	public int[] getHitIndex() {
		return mHitIndex;
	}

	public int[] getHitLength() {
		return mHitLength;
	}

	public int getTotalHitMatchLength() {
		return mTotalHitMatchLength;
	}

}
