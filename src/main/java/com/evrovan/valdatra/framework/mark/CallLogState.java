/*
 * Holds one number's total, blocked and missed call counts plus a label. The setters are
 * package-private, so only code in this package changes them, while the getters are public.
 */
package com.evrovan.valdatra.framework.mark;

/**
* 通话记录状态类，记录该电话号码总共的数量，其中拦截和未接通数量
*/
public class CallLogState {
	
	/**
	 * Builds an instance flagged as default, with all counts zero and no label, so callers can use
	 * isDefault to tell a placeholder from a counted state.
	 */
	public static CallLogState createDefault() {
		CallLogState state = new CallLogState();
		state.isDefault = true;
		return state;
	}
	
	/** 标识是否为默认状态 */
	private boolean isDefault = false;
	private int total;
	private int blocked;
	private int missed;
	private String label;

	public int getTotal() {
		return total;
	}
	
	void setTotal(int total) {
		this.total = total;
	}
	
	void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel() { return label; }

	public boolean isDefault() { return isDefault; }

	public int getMissed() {
		return missed;
	}
	
	void setMissed(int missed) {
		this.missed = missed;
	}
	
	public int getBlocked() {
		return blocked;
	}

	void setBlocked(int blocked) {
		this.blocked = blocked;
	}
}
