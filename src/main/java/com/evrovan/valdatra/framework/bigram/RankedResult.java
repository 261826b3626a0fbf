/*
 * A SearchResult that also carries an integer score, which is set at construction and cannot
 * change.
 */
package com.evrovan.valdatra.framework.bigram;

import java.util.ArrayList;

public class RankedResult extends SearchResult {
	private int score;
	
	public RankedResult(ArrayList<Object> results, String query, int score) {
		super(results, query);
		this.score = score;
	}

	public int getScore() {
		return score;
	}
}
