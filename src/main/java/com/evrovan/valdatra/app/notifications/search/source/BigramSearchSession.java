/*
 * Dispatches search calls for a listener to a contacts-only engine built over the given index.
 */
package com.evrovan.valdatra.app.notifications.search.source;

import com.evrovan.valdatra.framework.bigram.SearchDispatcher;
import com.evrovan.valdatra.framework.bigram.SearchIndexProvider;
import com.evrovan.valdatra.framework.bigram.SearchResultListener;

public class BigramSearchSession extends SearchDispatcher {
	public BigramSearchSession(SearchResultListener listener,
			SearchIndexProvider index) {
		super(listener, new BigramOnlySearchEngine(index));
	}
}
