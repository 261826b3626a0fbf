/*
 * Runs an incremental number search over a native stack. Only the first four typed digits reach
 * ContactNative, and the hits at the fourth digit are cached so that longer input is filtered in
 * Java by substring match. Deleting reverses this: the cache is used while four or more digits
 * remain, and the native stack below that.
 */
package com.evrovan.valdatra.framework.bigram;

import android.util.Log;

import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.util.ArrayList;

public class NumberSearchWorker {

	private final int handle;
	private NumberSearchDB numberDb;
	/**
	 * Mirrors every typed digit, including those past the fourth that never reach the native
	 * stack.
	 */
	private StringBuilder digits;
	private ArrayList<SearchHit> matchedCache;
	private ContactInfo[] contacts;
	private int matchMode;

	public NumberSearchWorker(int handle, NumberSearchDB numberDb, 
			ContactInfo[] contacts) {
		super();
		this.handle = handle;
		this.numberDb = numberDb;
		this.digits = new StringBuilder();
		this.matchedCache = new ArrayList<SearchHit>();
		this.contacts = contacts;
		this.matchMode = 1;
	}
	
	public NumberSearchWorker(int handle, NumberSearchDB numberDb, 
			ContactInfo[] contacts, int matchMode) {
		super();
		this.handle = handle;
		this.numberDb = numberDb;
		this.digits = new StringBuilder();
		this.matchedCache = new ArrayList<SearchHit>();
		this.contacts = contacts;
		this.matchMode = matchMode;
	}

	public ArrayList<SearchHit> appendDigit(char digit, boolean force) {
		digits.append(digit);

		ArrayList<SearchHit> sHits = new ArrayList<SearchHit>();
		if (digits.length() <= 4) {
			// The fourth digit is always sent with force true, whatever the caller passed.
			boolean forceInsert = (digits.length() == 4) ? true : force;
			int[] idxs = ContactNative.queryNumber(handle, digit,
					forceInsert);
			sHits = toHits(idxs);
			if (digits.length() == 4) {
				matchedCache = sHits;
			}
		} else {
			// For "13800", the fifth digit skips the native call and keeps the cached hits whose
			// number contains "13800" anywhere.
			sHits = filterCachedHits();
		}
		return sHits;
	}

	public void clear() {
		digits.setLength(0);
		// matchedCache is left as it is, because it is read only at four or more digits and is
		// replaced when a fourth digit is typed again.
		ContactNative.clearNumber(handle);

	}

	public ArrayList<SearchHit> deleteDigit(boolean refreshOldPinyin) {
		ArrayList<SearchHit> sHits;
		if (digits.length() > 0) {
			digits.setLength(digits.length() - 1);
			// Digits past the fourth were never pushed to the native stack, so shortening from 6
			// to 4 needs no native delete, while going from 4 to 3 does.
			if (digits.length() >= 4) {
				sHits = filterCachedHits();
			} else {
				int[] idxs = ContactNative.deleteNumberOne(
						handle,
						refreshOldPinyin);
				sHits = toHits(idxs);
			}
		} else {
			sHits = new ArrayList<SearchHit>();
		}

		return sHits;
	}

	private ArrayList<SearchHit> toHits(int[] idxs) {
		ArrayList<SearchHit> ctxHits = new ArrayList<SearchHit>();
		if (null != idxs && idxs.length > 0) {
			for (int idx : idxs) {
				SearchHit sHit = SearchHit.fromNumberHit(
						idx,
						contacts,
						matchMode);
				ctxHits.add(sHit);
			}
		}
		return ctxHits;
	}

	private ArrayList<SearchHit> filterCachedHits() {
		ArrayList<SearchHit> res = new ArrayList<SearchHit>();
		if (digits.length() > 4) {
			for (SearchHit searchHit : matchedCache) {
				ContactInfo cInfo = searchHit.getContact();
				String n = cInfo.getNumbers()[searchHit
						.getHitNumberIndex()];
				if (n.contains(digits)) {
					res.add(searchHit);
				}
			}
		} else if (digits.length() == 4) {
			// Returns the cache list itself, so a caller that reorders the list also changes the
			// cache.
			res = matchedCache;
		}
		return res;
	}

	protected void finalize() throws Throwable {
		Log.i("watch_dog", "NumberSearchWorker finalize");
		ContactNative.destroyNumber(handle);
		numberDb = null;
		super.finalize();
	}

}
