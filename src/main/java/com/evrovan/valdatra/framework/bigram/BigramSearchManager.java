package com.evrovan.valdatra.framework.bigram;

import android.text.TextUtils;

import java.util.ArrayList;

public class BigramSearchManager implements SearchEngine {
	private ContactSearch contactSearch = null;
	private NumberSearchWorker numberSearch = null;
	private SearchIndexProvider provider;

	public BigramSearchManager(SearchIndexProvider provider) {
		this.provider = provider;
	}

	@Override
	public SearchResult searchAfterDelete(boolean all, String query) {
		if (contactSearch != null && numberSearch != null) {
			ArrayList<Object> matches = new ArrayList<Object>();
			matches.addAll(contactSearch.queryAll(all));
			matches.addAll(numberSearch.deleteDigit(all));
			return new SearchResult(matches, query);
		}
		return null;
	}

	@Override
	public SearchResult searchWithLabel(String query, String label) {
		if (!TextUtils.isEmpty(query) && contactSearch != null
				&& numberSearch != null) {
			ArrayList<Object> matches = new ArrayList<Object>();
			// The loop stops one short of the end. Every character except the last is pushed with
			// false, and those results are thrown away, so only the final character's call, made
			// with true, produces the returned matches.
			for (int i = 0; i < query.length() - 1; i++) {
				char ch = query.charAt(i);
				contactSearch.queryChar(ch, false);
				numberSearch.appendDigit(ch, false);
			}
			// A one-character query skips the loop and reaches this line directly.
			char lastChar = query.charAt(query.length() - 1);
			matches.addAll(contactSearch.queryChar(lastChar, true));
			matches.addAll(numberSearch.appendDigit(lastChar, true));
			return new SearchResult(matches, label);
		}
		return null;
	}

	@Override
	public SearchResult search(String query) {
		return new SearchResult(null, query);
	}

	@Override
	public void reset() {
		if (contactSearch != null) {
			contactSearch.release();
		}
		if (numberSearch != null) {
			numberSearch.clear();
		}
	}

	@Override
	public boolean initialize() {
		// Only a missing search is fetched again, so a later call can fill in the one that the
		// provider returned as null.
		if (contactSearch == null) {
			contactSearch = provider.getIndexCache();
		}
		if (numberSearch == null) {
			numberSearch = provider.getNumberWorker();
		}
		return contactSearch != null && numberSearch != null;
	}
	
}
