/*
 * One match of a query against a contact. A hit is either a name match, with type 1, built from
 * NameMatchData for each of the contact's numbers, or a number match, with type 2, decoded from a
 * packed int code. getNumber then picks the phone number that the hit refers to, using the index
 * that fits its type.
 */
package com.evrovan.valdatra.framework.bigram;

import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.util.ArrayList;

public class SearchHit {

	/**
	 * Is 1 for hits built from NameMatchData and 2 for hits built from an int code; getNumber
	 * branches on it.
	 */
	private int matchType;

	private ContactInfo contact;

	// hitNumberIndex: index of the number matched by a number query
	// hitIndexes: char index of each match point
	// hitLengths: char length of each match point
	// totalHitLength: the total hit match length
	// numberIndex: index of the contact number picked for a name match

	private short hitNumberIndex;
	/**
	 * The short fields keep only the low 16 bits of an int, so a value of 40000 is stored as
	 * -25536.
	 */
	private int[] hitIndexes;
	private int[] hitLengths;
	private short totalHitLength;
	private short numberIndex;
	private short queryPosition;

	private SearchHit(ContactInfo contact, int matchType) {
		this.contact = contact;
		this.matchType = matchType;
	}
	
	private void setHitNumberIndex(int idx){
	    hitNumberIndex = (short)idx;
	}

	public static SearchHit fromNumberHit(int code, ContactInfo[] contacts, int pos) {
		// The code packs the contact index into bits 8 and up and the number index into the low 8
		// bits. For example, 0x0302 (770) gives contact 3 and number 2, so at most 256 numbers per
		// contact can be addressed. An index outside contacts throws
		// ArrayIndexOutOfBoundsException.
		int contactId = code >> 8;
		int numberIdx = code & 0xFF;
		ContactInfo contact = contacts[contactId];
		SearchHit hit = new SearchHit(contact, 2);
        hit.setHitNumberIndex(numberIdx);
		hit.queryPosition = (short)pos;
		return hit;
	}

	public static ArrayList<SearchHit> fromMatch(NameMatchData md, ContactInfo[] contacts) {
	    // Name matches built through this method always get query position 1.
	    return fromMatchWithPosition(md, contacts, 1);
	}
	
	public static ArrayList<SearchHit> fromMatchWithPosition(NameMatchData md, ContactInfo[] contacts, int pos){
	    ArrayList<SearchHit> hits = new ArrayList<SearchHit>();		
        ContactInfo contact = contacts[md.getContactId()];
        // Produces one hit per number of the contact, so a contact with no numbers gives an empty
        // list. All the hits share the same hitIndexes and hitLengths arrays.
        for (int i = 0; i < contact.getNumbers().length; i++) {
            SearchHit hit = new SearchHit(contact, 1);
            hit.hitIndexes = md.getHitIndex();
            hit.hitLengths = md.getHitLength();
            hit.numberIndex = (short) i;
            hit.queryPosition = (short)pos;
            hit.totalHitLength = (short) md.getTotalHitMatchLength();
            hits.add(hit);
        }
        return hits;
	}

	public ContactInfo getContact() {
		return contact;
	}

	public int getMatchType() {
		return matchType;
	}

	public int getHitNumberIndex() {
		return hitNumberIndex;
	}

	public int[] getHitIndexes() {
		return hitIndexes;
	}

	public int[] getHitLengths() {
		return hitLengths;
	}

	public int getTotalHitLength() {
		return totalHitLength;
	}

	public int getNumberIndex() {
		return numberIndex;
	}
	
	public int getQueryPosition() {
	    return queryPosition;
	}

	public String getNumber() {
        // Type 1 reads numberIndex and type 2 reads hitNumberIndex. An index at or beyond
        // getNumberCount, or any other type, returns an empty string.
        if (matchType == 1
                && numberIndex < contact.getNumberCount()) {
            return contact.getNumbers()[numberIndex];
        } 
        else if (matchType == 2
                && hitNumberIndex < contact.getNumberCount()) {
            
            return contact.getNumbers()[hitNumberIndex];
        } 
        else {
            return "";
        }
	}

	@Override
	public String toString() {
		// Returns the contact's name, so a hit prints as its contact.
		return contact.getName();
	}
}
