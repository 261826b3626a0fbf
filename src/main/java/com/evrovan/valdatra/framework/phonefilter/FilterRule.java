/*
 * Base for blocking filters. Rules are kept in a map keyed by the number that NumberLookup gives
 * for each entry, and each subclass decides whether a number and call type match.
 */
package com.evrovan.valdatra.framework.phonefilter;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class FilterRule {
	protected final NumberLookup phoneParser;
	protected final Map<String, BlacklistEntry> ruleMap = new HashMap<String, BlacklistEntry>();
	
	public FilterRule(NumberLookup phoneParser) {
		this.phoneParser = phoneParser;
	}
	
	public void addRule(BlacklistEntry entry) {
		// Entries whose lookup gives an empty number are dropped, and a later entry with the same
		// number replaces the earlier one.
		String number = phoneParser.lookupByNumber(entry.phoneNumber).getNumber();
		if(!TextUtils.isEmpty(number)){
			ruleMap.put(number, entry);
		}
	}
	
	public void clearRules() {
		ruleMap.clear();
	}
	
	public abstract boolean matches(PhoneNumberInfo number, int type);
}
