/*
 * Joins a SearchDispatcher to a ContactSearcher over the ContactManager singleton, and reports
 * results to the given listener.
 */
package com.evrovan.valdatra.app.search.common.contact;

import com.evrovan.valdatra.framework.bigram.SearchDispatcher;
import com.evrovan.valdatra.framework.bigram.SearchResultListener;

public class ContactBigramSearch extends SearchDispatcher{

	public ContactBigramSearch(SearchResultListener listener) {
		super(listener, new ContactSearcher(ContactManager.getInstance()));
		
	}
}
