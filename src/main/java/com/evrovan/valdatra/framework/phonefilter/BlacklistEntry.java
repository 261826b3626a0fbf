package com.evrovan.valdatra.framework.phonefilter;

import java.io.Serializable;

/**
 * One row of the black and white lists. remark tells the kind of rule: "number" and "contact" hold
 * a number, "regex" a prefix (phoneMark shows it with a trailing '*'), "region" an area code with
 * the region's name in phoneName, "regionmain" a province with its area codes joined by ':' in
 * phoneName. blockedType: 1 calls, 2 SMS, 3 both.
 */
public class BlacklistEntry implements Serializable {
	public int id;
	public String phoneNumber;
	public String phoneName;
	public String phoneMark;
	public int blockedType;
	public long time;
	public String remark;
	/** The prefix a regex rule matches, set by RegexFilter when it takes the rule. */
	public String matchPrefix;

	public BlacklistEntry(int id, String phoneNumber, String phoneName, String phoneMark, int blockedType,
			long time, String remark) {
		this(phoneNumber, phoneName, phoneMark, blockedType, time, remark);
		this.id = id;
	}

	public BlacklistEntry(String phoneNumber, String phoneName, String phoneMark, int blockedType, long time,
			String remark) {
		this.phoneNumber = phoneNumber;
		this.phoneName = phoneName;
		this.phoneMark = phoneMark;
		this.blockedType = blockedType;
		this.time = time;
		this.remark = remark;
	}

	/**
	 * A region rule, blocking calls and SMS from now on.
	 */
	public BlacklistEntry(String phoneNumber, String phoneName, String phoneMark, String remark) {
		this(phoneNumber, phoneName, phoneMark, 3, System.currentTimeMillis(), remark);
	}
}
