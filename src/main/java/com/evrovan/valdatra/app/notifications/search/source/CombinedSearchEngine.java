/*
 * Runs each query through both the contact bigram manager and the app name engine with the same
 * input. The two outputs are merged into one ContactSearchResult, with contacts as the main items
 * and apps as a separate list. Either half may return null, which becomes null contact items or an
 * empty app list.
 */
package com.evrovan.valdatra.app.notifications.search.source;

import com.evrovan.valdatra.framework.bigram.BigramSearchManager;
import com.evrovan.valdatra.framework.bigram.SearchEngine;
import com.evrovan.valdatra.framework.bigram.SearchIndexProvider;
import com.evrovan.valdatra.framework.bigram.SearchResult;

public class CombinedSearchEngine implements SearchEngine {

	private BigramSearchManager bigramSearch;
	private AppNameSearchEngine nameSearch;

	public CombinedSearchEngine(SearchIndexProvider index,
			AppSearchProvider provider) {
		bigramSearch = new BigramSearchManager(index);
		nameSearch = new AppNameSearchEngine(provider);
	}

	@Override
	public SearchResult searchAfterDelete(boolean reset, String lastInput) {
		SearchResult bigramResult = bigramSearch.searchAfterDelete(reset,
				lastInput);
		SearchResult appNameResult = nameSearch.searchAfterDelete(reset,
				lastInput);

		return new ContactSearchResult(bigramResult != null ? bigramResult
				.getItems() : null, lastInput,
				appNameResult != null ? appNameResult.getItems() : null);
	}

	@Override
	public SearchResult searchWithLabel(String newInput, String filter) {
		SearchResult bigramResult = bigramSearch.searchWithLabel(newInput,
				filter);
		SearchResult appNameResult = nameSearch.searchWithLabel(newInput,
				filter);
		return new ContactSearchResult(bigramResult != null ? bigramResult
				.getItems() : null, filter,
				appNameResult != null ? appNameResult.getItems() : null);
	}

	@Override
	public void reset() {
		bigramSearch.reset();
		nameSearch.reset();
	}

	@Override
	public boolean initialize() {
		// Short-circuits: if the contact index fails to initialize, the app engine is not
		// initialized at all and the engine reports failure.
		return bigramSearch.initialize() && nameSearch.initialize();
	}

	@Override
	public SearchResult search(String input) {
		return new ContactSearchResult(null, input, null);
	}

}
