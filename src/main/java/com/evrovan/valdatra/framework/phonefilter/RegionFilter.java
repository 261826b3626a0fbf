/*
 * Blocks a call when its city code equals a rule's map key, which is the number NumberLookup
 * returns for the rule's entry. The rule's type must be 3 or match the call type, and numbers with
 * a display name are never blocked.
 */
package com.evrovan.valdatra.framework.phonefilter;

import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public class RegionFilter extends FilterRule {

	private ContactService exclusionChecker;
	
	public RegionFilter(NumberLookup phoneParser, ContactService exclusionChecker) {
		super(phoneParser);
		this.exclusionChecker = exclusionChecker;
	}

	@Override
	public boolean matches(PhoneNumberInfo number, int type) {
		BlacklistEntry rule = ruleMap.get(number.getCityCode());
		return (rule != null) && !exclusionChecker.hasDisplayName(number) && (rule.blockedType == 3 || rule.blockedType == type);
	}
}
