/*
 * Turns native name-search output into SearchHit lists, resolving each match against the shared
 * contacts array.
 */
package com.evrovan.valdatra.framework.bigram;

import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.util.ArrayList;

public class NameSearchWorker extends NativeSearch {
	
	private ContactInfo[] contacts;
	private int matchMode;

	public NameSearchWorker(int stack, BigramSearchDB nameDB,
			ContactInfo[] contacts,
			int matchMode) {
		super(stack, nameDB);
		this.contacts = contacts;
		this.matchMode = matchMode;
	}
	
	public NameSearchWorker(int stack, BigramSearchDB nameDB,
                            ContactInfo[] contacts) {
		super(stack, nameDB);
		this.contacts = contacts;
		// The shorter constructor uses match mode 1, while ContactIndexManager passes 3.
		this.matchMode = 1;
	}

	@Override
	protected ArrayList<Object> parseResults(Object[] results) {
		ArrayList<Object> nameMatch = new ArrayList<Object>();
		// Null native output yields an empty list; otherwise each element is cast to NameMatchData
		// and may expand into several hits.
		if (null != results) {
			for (Object hit : results) {
				ArrayList<SearchHit> sHits = SearchHit
						.fromMatchWithPosition((NameMatchData) hit,
								contacts,
								matchMode);
				nameMatch.addAll(sHits);
			}
		}

		return nameMatch;
	}

}
