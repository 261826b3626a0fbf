package com.evrovan.valdatra.app.callrecord;

public final class CallRecord2 extends CallRecord {

	public String label;

	/** The number as the call log groups it: local form for mobiles, normalized otherwise. */
	public String displayNumber;

	/** Row id in the call log. */
	public String id;

	public boolean hasTag;

	public String tagName;

	/** Placed as a free VoIP call. */
	public boolean isFreeCall;

	/**
	 * Starts as an empty NumberTagInfo, so getInfo returns null only after setInfo(null).
	 */
	private NumberTagInfo info = new NumberTagInfo();

	public NumberTagInfo getInfo() {
		return info;
	}

	public void setInfo(NumberTagInfo info) {
		this.info = info;
	}

	/**
	 * Hash and equality use only number, so records with the same number match regardless of time
	 * or type. Keep both methods in step.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((number == null) ? 0 : number.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CallRecord2 other = (CallRecord2) obj;
		if (number == null) {
			if (other.number != null)
				return false;
		} else if (!number.equals(other.number))
			return false;
		return true;
	}

}
