/*
 * Runs each query against two native searches at once, ContactStackSearch over names and
 * NumberSearchWorker over numbers. It merges their results, sorts them by category and flags the
 * first row of each category for a header. initialize must succeed before searching; until both
 * searches exist, searchWithLabel and searchAfterDelete return null. Both searches keep typed
 * state, so input is fed one character at a time and a deletion steps back by one character. reset
 * releases the name stack and clears the number worker.
 */
package com.evrovan.valdatra.app.search.common.contact;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.bigram.NumberSearchWorker;
import com.evrovan.valdatra.framework.bigram.SearchEngine;
import com.evrovan.valdatra.framework.bigram.SearchHit;
import com.evrovan.valdatra.framework.bigram.SearchResult;
import com.evrovan.valdatra.framework.telephony.ContactEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ContactSearcher implements SearchEngine {


	private List<ContactEntry> contacts;
	private ContactManager contactManager;
	private NumberSearchWorker bigramSearch;
	private ContactStackSearch stackSearch;
	
	public ContactSearcher(ContactManager contactManager) {
		this.contactManager = contactManager;
		// Contacts are read here; this is null if the manager is not yet initialized when the
		// searcher is built, and is read again by initialize.
		contacts = this.contactManager.getContacts();
	}	

	@Override
	public SearchResult searchAfterDelete(boolean lastChar, String query) {
		
		SearchResult result = null;
		if(stackSearch != null && bigramSearch != null){
			ArrayList<Object> allResults = new ArrayList<Object>();
			allResults.addAll(stackSearch.queryAll(lastChar));
			// Both searches step back by the same character, and their results are merged, sorted
			// and flagged the same way as in searchWithLabel.
			allResults.addAll(toContactMatches(bigramSearch.deleteDigit(lastChar)));
			Collections.sort(allResults, new ContactNameComparator());
			markSectionHeaders(allResults);
			result = new SearchResult(allResults, query);
		}
		return result;
	}

	@Override
	public SearchResult search(String input) {
		// Returns a result with no items; only searchWithLabel runs a query.
		return new SearchResult(null, input);
	}

	@Override
	public SearchResult searchWithLabel(String input, String label) {
		SearchResult result = null;
		if (TextUtils.isEmpty(input) || stackSearch == null || bigramSearch == null) {
			return result;
		}
		ArrayList<Object> allResults = new ArrayList<Object>();
		// feed all but the last character without collecting results
		for (int i = 0; i < input.length() - 1; i++) {
			char c = input.charAt(i);
			stackSearch.queryChar(c, false);
			bigramSearch.appendDigit(c, false);
		}
		// Example: for input "235", '2' and '3' are fed with the flag false, then '5' is fed with
		// true and returns the matches.
		char last = input.charAt(input.length() - 1);
		List<Object> firstResults = stackSearch.queryChar(last, true);
		allResults.addAll(firstResults);
		allResults.addAll(toContactMatches(bigramSearch.appendDigit(last, true)));
		Collections.sort(allResults, new ContactNameComparator());
		markSectionHeaders(allResults);
		// The result carries the label rather than the raw input.
		result = new SearchResult(allResults, label);
		return result;
	}

	/**
	 * Orders by category, ignoring case. A failed cast or a null category makes the pair compare
	 * as equal. Collections.sort is stable, so within a category, name-index results stay ahead of
	 * number-index results.
	 */
	class ContactNameComparator implements Comparator<Object>{
		@Override
		public int compare(Object lhs, Object rhs) {
			int result = 0;
			try{
				ContactMatch m1 = (ContactMatch) lhs;
				ContactMatch m2 = (ContactMatch) rhs;
				result = m1.getContact().category.compareToIgnoreCase(m2.getContact().category);		
			} catch (Exception e) {
			}
			
			return result;
		}
	}	
		
	// flags the first entry of each category group in the sorted list
	private void markSectionHeaders(ArrayList<Object> list) {
		try{
			Iterator<Object> iterator = list.iterator();
			String category = "";
			while (iterator.hasNext()) {
				ContactMatch match = (ContactMatch) iterator.next();
				String rowCategory = match.getContact().category;
				// Example: sorted categories "A", "a", "B" get header flags true, false, true,
				// because the check ignores case just as the sort does.
				match.setShowHeader(!category.equalsIgnoreCase(rowCategory));
				category = rowCategory;
			}
		} catch (Exception e) {
		}
	}
	
	private List<Object> toContactMatches(ArrayList<SearchHit> hits) {
		List<Object> results = null;
		// A null or empty hit list still yields an empty list, so the callers' addAll calls never
		// receive null.
		if (hits == null || hits.size() <= 0) {
			results = new ArrayList<Object>();
			return results;
		}
		results = new ArrayList<Object>();
		for (int i = 0; i < hits.size(); i++) {
			results.add(ContactMatch.fromBigramHit(hits.get(i), contacts));
		}
		return results;
	}

	@Override
	public void reset() {
		// The name stack is released, while the number worker is only cleared and kept.
		if (stackSearch != null)
			stackSearch.release();
		if (bigramSearch != null) {
			bigramSearch.clear();
		}
	}

	@Override
	synchronized public boolean initialize() {
		// Each part is fetched only while it is still null, so calling again after a partial
		// failure retries just the missing parts.
		if (contacts == null) {
			contacts = contactManager.getContacts();
		}
		if (stackSearch == null) {
			stackSearch = contactManager.createContactStackSearch();
		}
		if (bigramSearch == null) {
			bigramSearch = contactManager.createBigramResultSet();
		}
		return stackSearch != null && bigramSearch != null;
	}

}
