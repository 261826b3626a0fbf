/*
 * Contact name search over one native stack. It turns the raw matches into SearchHit objects,
 * resolving each match against the contact array fixed at construction.
 */
package com.evrovan.valdatra.framework.bigram;

import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.util.ArrayList;

public class ContactSearch extends NativeSearch {

	private ContactInfo[] contacts;

	public ContactSearch(int pointer, BigramSearchDB database,
			ContactInfo[] contacts) {
		super(pointer, database);
		this.contacts = contacts;
	}

	@Override
	protected ArrayList<Object> parseResults(Object[] results) {
		ArrayList<Object> hits = new ArrayList<Object>(); // all hits with match
															// class
		if (results != null) {
			// A null result gives an empty list. Each match expands to one hit per phone number of
			// its contact, so a contact with three numbers adds three hits.
			for (Object temp : results) {
				NameMatchData rs = (NameMatchData) temp;
				hits.addAll(SearchHit.fromMatch(rs, contacts));
			}
		}
		return hits;
	}

}
