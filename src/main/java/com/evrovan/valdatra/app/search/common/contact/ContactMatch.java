/*
 * Pairs one ContactEntry with the character spans a native search matched in it, plus a header
 * flag that is set after sorting. Instances come only from the two factories. Each factory looks
 * the entry up by using the native result's contact id as an index into the contact list.
 * matchSource records which index produced the match.
 */
package com.evrovan.valdatra.app.search.common.contact;

import com.evrovan.valdatra.framework.bigram.NameMatchData;
import com.evrovan.valdatra.framework.bigram.SearchHit;
import com.evrovan.valdatra.framework.telephony.ContactEntry;

import java.util.List;

public class ContactMatch {
	private ContactEntry contact;
	private int[] hitStarts;
	private int[] hitLengths;
	private int matchSource;
	private boolean showHeader;
	
	public void setShowHeader(boolean v){
		showHeader = v;
	}
	public boolean isShowHeader(){
		return showHeader;
	}
	
	private ContactMatch(ContactEntry contact) {
		this.contact = contact;
	}
	
	public boolean isBigramHit() {
		return matchSource == 1;
	}
	
	public static ContactMatch fromNameMatch(NameMatchData match, List<ContactEntry> contacts) {
		ContactMatch result = null;
		// The id must be a valid position in the list built by ContactManager. The hit arrays are
		// stored by reference.
		ContactEntry contact = contacts.get(match.getContactId());
		result = new ContactMatch(contact);
		result.hitStarts = match.getHitIndex();
		result.hitLengths = match.getHitLength();
		return result;
	}
	
	public static ContactMatch fromBigramHit(SearchHit match, List<ContactEntry> contacts) {
		final ContactMatch result;
		ContactEntry contact = contacts.get(match.getContact().getContactId());
		result = new ContactMatch(contact);
		result.hitStarts = match.getHitIndexes();
		result.hitLengths = match.getHitLengths();
		result.matchSource = 1;
		return result;
	}
	
	public ContactEntry getContact() {
		return contact;
	}
	
	public int[] getHitStarts() {
		return hitStarts;
	}
	
	public int[] getHitLengths() {
		return hitLengths;
	}
	
	@Override
	public String toString() {
		return contact.name;
	}
}
