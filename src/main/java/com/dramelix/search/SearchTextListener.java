package com.dramelix.search;

/**
 * Gets the whole current text after each edit in SearchView or MainSearchView.
 */
public interface SearchTextListener {
	
	public void onTextChanged (String text);
}
