/*
 * Loads number rules and answers lookups against them. The rules come from "client_num.data",
 * taken from the downloaded copy when its record is newer than the built-in one and from the
 * bundled asset otherwise. Each three-field line becomes a NumberRule in a static map keyed by
 * number or prefix. Lookups first try the whole number as a key, then shorter leading substrings
 * from the longest stored key length down to the shortest, and accept only wildcard rules there.
 * Query methods call checkInitAndUpgrade under the instance lock before reading the map;
 * onInitialize loads the data under the same lock, and matches and reset mark the cache
 * uninitialized.
 */
package com.evrovan.valdatra.framework.filter;

import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.FileLoader;
import com.evrovan.valdatra.core.util.io.CachedDataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.io.LineParser;
import com.evrovan.valdatra.core.util.nativecodec.ByteStreamWrapper;
import com.evrovan.valdatra.framework.pingback.PingBackReporter;
import com.evrovan.valdatra.framework.update.AbstractUpdater;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class NumberTypeCache extends AbstractUpdater implements ContactNameService {

	/**
	 * The type codes compared against rule codes: 0 is normal and 1 is spam, and 99 is returned
	 * when there is no rule or initialization fails.
	 */
	private static int typeNormal;	
	private static int typeSpam;
	private static int typeUnknown;
	/**
	 * These bound the prefix loops. They start at 100 and 0, so the first parsed key sets both,
	 * and they are static, so every instance shares them.
	 */
	private static int minLength;
	private static int maxLength;
	/**
	 * A static map keyed by the whole number or by the stripped prefix; parseStream replaces it as
	 * a whole.
	 */
	private static HashMap<String, NumberRule> entries;
	
    static {
        entries = new HashMap<String, NumberRule>();
        maxLength = 0;
        minLength = 100;        
        typeNormal = 0;
        typeSpam = 1;   
        typeUnknown = 99 ;
    }
    
	public NumberTypeCache(SmsRecord record) {
		super(record);
	}

	/**
	 * If the bundled asset cannot be opened, this returns without touching the map. A newer
	 * downloaded file is opened through FileLoader without that check.
	 */
	private void loadData() {
		InputStream inits = null;
		
		boolean loadFromServer = false;
		SmsRecord serverRecord = getDownloadedRecord();
		// The downloaded copy wins only when it is strictly newer: a downloaded amount of 5
		// against a built-in 3 uses the file, while equal amounts use the asset.
		if (serverRecord != null && serverRecord.amountValue() > getBuiltinRecord().amountValue()) {
			inits = FileLoader.openStream(dataFilePath());
			loadFromServer = true;
		}
		
		if (!loadFromServer) {
			try {
				inits = ServiceLocator.getInstance().getContext().getAssets().open("client_num.data");
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		
		parseStream(inits);		
	}
	
	private String dataFilePath() {
		return FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "client_num.data");		
	}

	/**
	 * LineParser(3) hands over three fields per line: the key, the category text and the numeric
	 * code. Integer.parseInt throws NumberFormatException when the third field is not a number.
	 */
	private void parseStream(InputStream inits) {
		final HashMap<String,NumberRule> newmap = new HashMap<String,NumberRule>();
		
		LineParser parser = new LineParser(3);		
		
		CachedDataReader rd = new CachedDataReader(new ByteStreamWrapper(new DefaultByteSource()));		
		parser.parseStream(inits, rd, new LineParser.LineCallback() {
			@Override
			public void onLines(String[] results) {
				String prefix = results[0];
				String category = results[1];
				int typeT = Integer.parseInt(results[2]);				
				NumberRule entry = new NumberRule();
				// A trailing '*' marks a prefix rule and is stripped, so "138*" is stored under
				// "138" with wildcard set.
				if (prefix.endsWith("*")) {
					prefix = prefix.substring(0, prefix.length() - 1);
					entry.wildcard = true;
					entry.prefix= prefix;
				}else {
					entry.wildcard= false;
					entry.prefix= prefix;
				}
				
				entry.category = category;
				entry.code = typeT;
								

				// The stripped key length feeds the bounds, and exact-only keys also widen the
				// range the prefix loop walks.
				int length = prefix.length();
				if (length > maxLength) {
					maxLength = length;
				}

				if (length < minLength) {
					minLength = length;
				}
				// When two lines share a key, the later line replaces the earlier one.
				newmap.put(prefix, entry);
			}
		});
		
		// The finished map is published in one assignment rather than by filling the live map.
		entries = newmap;
	}
	
	/**
	 * Returns the category text. The result is null for an empty number, for a failed init check
	 * or when nothing matches.
	 */
	@Override
	public String lookupRegion(String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
				
		synchronized (this) {			
			if (!checkInitAndUpgrade())
				return null;
		}
		
		// An exact key returns its category whether or not the rule is a wildcard.
		NumberRule entry = entries.get(number);
		if (entry != null) {
			return entry.category;
		}
		
		// With minLength 3 and maxLength 5, "13812345678" is capped to 5 and tries "13812", "1381"
		// and then "138". A number shorter than 3 returns null at once.
		int length = number.length();
		if (length < minLength) {
			return null;
		}
		
		if (length >= maxLength) {
			length = maxLength;
		}
		
		for (int i=length; i>=minLength; --i) {
			String key = number.substring(0, i);
			NumberRule e = entries.get(key);
			if (e != null && e.wildcard) {
				return e.category;
			}
		}		
		return null;		
	}

	/**
	 * True only when the matched rule's code equals 1.
	 */
	@Override
	public boolean isSpam(String number) {		
		
		return queryType(number)==typeSpam;
	}
	
	/**
	 * True only when a rule matched with code 0; an unmatched number gives 99, not 0.
	 */
	@Override
	public boolean isNormal(String number){
				
		return queryType(number)==typeNormal;
	}
	
	/**
	 * The init check, the exact lookup and the prefix fallback all run while holding the lock.
	 */
	private int queryType(String number){
		synchronized (this) {			
			if (!checkInitAndUpgrade())
				return typeUnknown;
		
			if (TextUtils.isEmpty(number)) {
				return typeUnknown;
			}
			
			NumberRule entry = entries.get(number);
			if (entry != null) {
				return entry.code;
			}else {			
				return queryTypeByPrefix(number);	
			}		
		}
	}
	
	/**
	 * Uses the same capped, longest-first walk as lookupRegion but returns the rule code, or 99
	 * when no wildcard rule matches.
	 */
	private int queryTypeByPrefix(String number){		
		int length = number.length();
		if (length < minLength) {
			return typeUnknown;
		}
		
		if (length >= maxLength) {
			length = maxLength;
		}
		
		for (int i=length; i>=minLength; --i) {
			String key = number.substring(0, i);
			NumberRule e = entries.get(key);
			if (e != null && e.wildcard) {
				return e.code;
			}
		}		
		return typeUnknown;		
	}

	/**
	 * Runs the base initialization and then loadData under the lock, so queries that synchronize
	 * on this object wait for the reload.
	 */
	@Override
	public void onInitialize() {
		synchronized (this) {
			super.onInitialize();
			loadData();
		}
	}	
	
	/**
	 * Moves the file named by the task tag onto the data path. On success it marks the cache
	 * uninitialized, and the "UC" pingback count is raised outside the lock. The return value says
	 * whether the rename happened.
	 */
	@Override
	public boolean matches(SmsTask task) {
		
		boolean invalidated = false;
		synchronized (this) {
			if (FileUtils.renameFile(task.getTag(), dataFilePath())) {
				invalidated = true;
				setUnInited();
			}
		}
		
		if (invalidated) {
			PingBackReporter reporter = ServiceLocator.getInstance().getService(PingBackReporter.class);
			reporter.increamentPingBackCount("UC");
		}	
		
		return invalidated;
	}

	/**
	 * When there is no downloaded record, or it is not newer than the built-in one, the stale data
	 * file is deleted. The record is cleared only when one existed.
	 */
	@Override
	public void onSvcUpgrade(int oldSvc, int newSvc) {
		SmsRecord serverRecord = getDownloadedRecord();
		if (serverRecord == null || (serverRecord.amountValue() <= getBuiltinRecord().amountValue())) {
			FileUtils.deleteFile(dataFilePath());
			if (serverRecord != null) {
				clearRecord();
			}
		}
	}

	/**
	 * Empties the shared static map in place.
	 */
	@Override
	public void onClearInitedState() {
		entries.clear();
	}

	public static String lastLookup = null;
	
	
	/**
	 * Clears the record, deletes the data file and marks the cache uninitialized, all under one
	 * lock hold.
	 */
	@Override
	public void reset() {
		synchronized (this) {
			clearRecord();
			
			FileUtils.deleteFile(dataFilePath());
			setUnInited();	
		}		
	}
}
