/*
 * Blocks calls whose city code appears anywhere inside a rule's phoneName, except numbers with a
 * display name.
 */
package com.evrovan.valdatra.framework.phonefilter;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.ArrayList;

public class RegionMainFilter extends FilterRule {

	private ContactService exclusionChecker;
	/**
	 * Matching tests containment rather than an exact key, so rules are kept in this list instead
	 * of the inherited map.
	 */
	ArrayList<BlacklistEntry> rules = new ArrayList<BlacklistEntry>();
	
	public RegionMainFilter(NumberLookup phoneParser, ContactService exclusionChecker) {
		super(phoneParser);
		this.exclusionChecker = exclusionChecker;
	}
	@Override
	public void addRule(BlacklistEntry entry) {
		rules.add(entry);
	}
	@Override
	public void clearRules() {
		rules.clear();
	}
	@Override
	public boolean matches(PhoneNumberInfo number, int type) {
		boolean blocked = false;
		String region = number.getCityCode();
		// A null or empty city code never matches.
		if (!TextUtils.isEmpty(region)) {
			if(!rules.isEmpty()){
				for(BlacklistEntry rule : rules){
					if(!TextUtils.isEmpty(rule.phoneName)){
						// Substring test: a city code found anywhere in phoneName matches. Every
						// rule is checked, and one hit is enough to make the result true.
						if (rule.phoneName.contains(region) && (rule.blockedType == 3 || rule.blockedType == type) && !exclusionChecker.hasDisplayName(number)) {
							blocked = true;
						}
					}
				}
			}
		}
		return blocked;
	}
}
