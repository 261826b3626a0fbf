/*
 * Blocks exact numbers, trying the normalized form first and then the original number.
 */
package com.evrovan.valdatra.framework.phonefilter;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public class NumberFilter extends FilterRule {
	public NumberFilter(NumberLookup phoneParser) {
		super(phoneParser);
	}

	@Override
	public boolean matches(PhoneNumberInfo number, int type) {
		BlacklistEntry entry = findRule(number);
		// Example: a rule with blockedType 1 matches a type-1 query but not a type-2 one;
		// blockedType 3 matches any type.
		return (entry != null) && (entry.blockedType == 3 || entry.blockedType == type);
	}

	private BlacklistEntry findRule(PhoneNumberInfo number) {
		BlacklistEntry entry = null;
		String numberAfterRegular = number.getNumber();
		String originalNumber = number.getOriginalNumber();
		if(!TextUtils.isEmpty(numberAfterRegular)){
			entry = ruleMap.get(numberAfterRegular);
		}
		// The original number is tried only when the normalized lookup missed and the two forms
		// differ.
		if (null == entry && !TextUtils.isEmpty(originalNumber) && !numberAfterRegular.equals(originalNumber)) {
			entry = ruleMap.get(originalNumber);
		}
		return entry;
	}
}
