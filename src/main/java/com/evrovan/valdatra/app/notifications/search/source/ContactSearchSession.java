/*
 * Dispatches search calls for a listener to an engine that searches contacts in the index and app
 * labels through the given provider.
 */
package com.evrovan.valdatra.app.notifications.search.source;

import com.evrovan.valdatra.framework.bigram.SearchDispatcher;
import com.evrovan.valdatra.framework.bigram.SearchIndexProvider;
import com.evrovan.valdatra.framework.bigram.SearchResultListener;

public class ContactSearchSession extends SearchDispatcher {

	public ContactSearchSession(SearchResultListener listener, SearchIndexProvider index, AppSearchProvider appSearchProvider) {
		super(listener, new CombinedSearchEngine(index, appSearchProvider));
	}

}
