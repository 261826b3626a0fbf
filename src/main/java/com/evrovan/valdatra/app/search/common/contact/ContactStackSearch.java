/*
 * Name-index search built on NativeSearch. It turns native result objects into ContactMatch rows
 * and resolves each one through the contact list shared with ContactManager.
 */
package com.evrovan.valdatra.app.search.common.contact;

import com.evrovan.valdatra.framework.bigram.BigramSearchDB;
import com.evrovan.valdatra.framework.bigram.NameMatchData;
import com.evrovan.valdatra.framework.bigram.NativeSearch;
import com.evrovan.valdatra.framework.telephony.ContactEntry;

import java.util.ArrayList;
import java.util.List;

public class ContactStackSearch extends NativeSearch {

	private List<ContactEntry> contacts;
	

	public ContactStackSearch(int stack, BigramSearchDB database,
			List<ContactEntry> contacts) {
		super(stack, database);
		this.contacts = contacts;		
	}

	@Override
	protected ArrayList<Object> parseResults(Object[] results) {
		ArrayList<Object> list = new ArrayList<Object>();
		// A null native result gives an empty list. Each element is cast to NameMatchData and
		// looked up by its contact id.
		if (results != null) {
			for (Object i : results) {
				list.add(ContactMatch.fromNameMatch((NameMatchData)i, contacts));
			}
		}
		return list;
	}

}
