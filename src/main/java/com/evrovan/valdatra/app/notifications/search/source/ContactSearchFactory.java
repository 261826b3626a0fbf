/*
 * Builds search sessions for a listener, taking the contact index from the service locator. The
 * contact session also searches app labels through the singleton AppSearchProvider, while the
 * bigram session searches contacts only.
 */
package com.evrovan.valdatra.app.notifications.search.source;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.SearchIndexProvider;
import com.evrovan.valdatra.framework.bigram.SearchResultListener;

public class ContactSearchFactory {

	public static ContactSearchSession createContactSearch(
			SearchResultListener listener) {
		return new ContactSearchSession(listener,
				ServiceLocator.getInstance().getService(
						SearchIndexProvider.class), AppSearchProvider
						.getInstance());
	}
	
	public static BigramSearchSession createBigramSearch(SearchResultListener listener){
		return new BigramSearchSession(listener,ServiceLocator.getInstance().getService(
        SearchIndexProvider.class));
	}
}
