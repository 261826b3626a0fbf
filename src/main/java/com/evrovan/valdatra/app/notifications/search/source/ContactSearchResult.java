/*
 * Search result that keeps contact matches in the base items and app matches in a separate list.
 */
package com.evrovan.valdatra.app.notifications.search.source;

import com.evrovan.valdatra.framework.bigram.SearchResult;

import java.util.ArrayList;

public class ContactSearchResult extends SearchResult {

	private ArrayList<Object> appItems;

	public ContactSearchResult(ArrayList<Object> items, String lastInput,
			ArrayList<Object> appItems) {
		super(items, lastInput);
		// A null app list becomes an empty one, so getAppMatches never returns null.
		this.appItems = appItems == null ? new ArrayList<Object>(0) : appItems;
	}

	public ArrayList<Object> getContactMatches() {
		return getItems();
	}

	public ArrayList<Object> getAppMatches() {
		return appItems;
	}
}
