/*
 * Creates a SearchDispatcher that is wired to a ContactSearchEngine built from the given provider,
 * plus two services that are looked up once, at construction time.
 */
package com.evrovan.valdatra.framework.bigram;

import com.evrovan.valdatra.core.locator.ServiceLocator;

public class CallLogSearchSession extends SearchDispatcher {

	public CallLogSearchSession(SearchResultListener listener,
			SearchIndexProvider provider) {
		super(listener, new ContactSearchEngine(provider,
				ServiceLocator.getInstance().get(
						ContactSearchLoader.class),
				ServiceLocator.getInstance().get(
                        ContactIndexManager.class)));
	}
}
