/*
 * Holds result items and their query label, replacing a null list with an empty list and a null
 * query with an empty string.
 */
package com.evrovan.valdatra.framework.bigram;

import java.util.ArrayList;

public class SearchResult {
	private final ArrayList<Object> items;
	private final String query;

	public SearchResult(ArrayList<Object> items, String query) {
		super();
		if (null != items) {
			this.items = items;
		}else {
			this.items = new ArrayList<Object>(0);
		}
		if (null != query) {
			this.query = query;
		}else {
			this.query = "";
		}
	}

	public ArrayList<Object> getItems() {
		return items;
	}

	public String getQuery() {
		return query;
	}
	
}
