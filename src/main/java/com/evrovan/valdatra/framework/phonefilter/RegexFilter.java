/*
 * Blocks numbers that start with a rule's prefix, except numbers for which the contact service
 * reports a display name.
 */
package com.evrovan.valdatra.framework.phonefilter;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.ArrayList;

public class RegexFilter extends FilterRule {

	private ContactService exclusionChecker;
	/**
	 * Prefixes need a scan with startsWith, so rules are kept in this list instead of the
	 * inherited map.
	 */
	private ArrayList<BlacklistEntry> rules = new ArrayList<BlacklistEntry>();

	public RegexFilter(NumberLookup phoneParser, ContactService exclusionChecker) {
		super(phoneParser);
		this.exclusionChecker = exclusionChecker;
	}

	@Override
	public void addRule(BlacklistEntry entry) {
		// normalizeRule returns its input unchanged, so the prefix is the entry's phone number as
		// stored; the passed entry itself is modified.
		entry.matchPrefix = normalizeRule(entry.phoneNumber);
		rules.add(entry);
	}

	@Override
	public void clearRules() {
		rules.clear();
	}

	@Override
	public boolean matches(PhoneNumberInfo number, int type) {
		String realNumber = number.getNumber();
		if (!TextUtils.isEmpty(realNumber) && !exclusionChecker.hasDisplayName(number)) {
			for (BlacklistEntry rule : rules) {
				// Example: prefix 170 with blockedType 3 matches 17012345678 for any type; an
				// empty prefix never matches.
				if (!TextUtils.isEmpty(rule.matchPrefix) && !TextUtils.isEmpty(realNumber)
						&& realNumber.startsWith(rule.matchPrefix)
						&& (rule.blockedType == 3 || rule.blockedType == type)) {
					return true;
				}
			}
		}
		return false;
	}

	private String normalizeRule(String rule) {
		return rule;
	}
}
