/*
 * Extends the detailed entry with call and SMS counts, a mark flag and a score.
 */
package com.evrovan.valdatra.framework.incoming;

public class CallItemExtra extends CallItemDetail {
	public int callCount = 0;
	public int smsCount = 0;
	public boolean isMarked = false;
	public int score = 0;
}
