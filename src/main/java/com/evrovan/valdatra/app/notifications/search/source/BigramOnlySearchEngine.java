/*
 * Searches contacts only, through a BigramSearchManager over the shared index. Every result is
 * wrapped as a ContactSearchResult with an empty app list, so callers can handle it the same way
 * as output from the combined engine. A null result from the manager becomes a result with null
 * contact items.
 */
package com.evrovan.valdatra.app.notifications.search.source;

import com.evrovan.valdatra.framework.bigram.BigramSearchManager;
import com.evrovan.valdatra.framework.bigram.SearchEngine;
import com.evrovan.valdatra.framework.bigram.SearchIndexProvider;
import com.evrovan.valdatra.framework.bigram.SearchResult;

public class BigramOnlySearchEngine implements SearchEngine {

	private BigramSearchManager bigramSearch;

	public BigramOnlySearchEngine(SearchIndexProvider index) {
		bigramSearch = new BigramSearchManager(index);
	}

	@Override
	public SearchResult searchAfterDelete(boolean reset, String lastInput) {
		SearchResult bigramResult = bigramSearch.searchAfterDelete(reset,
				lastInput);

		return new ContactSearchResult(bigramResult != null ? bigramResult
				.getItems() : null, lastInput, null);
	}

	@Override
	public SearchResult searchWithLabel(String newInput, String filter) {
		SearchResult bigramResult = bigramSearch.searchWithLabel(newInput,
				filter);

		return new ContactSearchResult(bigramResult != null ? bigramResult
				.getItems() : null, filter, null);
	}

	@Override
	public void reset() {
		bigramSearch.reset();
	}

	@Override
	public boolean initialize() {
		return bigramSearch.initialize();
	}

	/**
	 * The plain search path carries no matches, only the input.
	 */
	@Override
	public SearchResult search(String input) {
		return new ContactSearchResult(null, input, null);
	}
}
