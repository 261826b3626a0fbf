/*
 * Turns a colon-separated MAC string plus a level and a visibility flag into a value object keyed
 * by the parsed 48-bit number. create is the only way in: it returns null rather than an unusable
 * instance. Equality and hashing use only the numeric address.
 */
package com.evrovan.net.mac;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacAddress implements Comparable {

	private long macValue;
	private int level;
	private boolean visible;
	private static Pattern macPattern = null;
	static {
		macPattern = Pattern
		.compile("^([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2})$");
	}

	private MacAddress (String value, int level, boolean visible) {
		macValue = parseMac(value);
		this.level = level;
		this.visible = visible;
	}

	public boolean isValid() {
		// -1 marks text that parseMac could not match. A level of -200 is rejected the same way.
		return ((macValue == -1) || macValue == 0 ||level == -200) ? false : true;
	}

	public long getMacValue() {
		return macValue;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Returns null for null text, level -200, or any address isValid rejects.
	 */
	public static MacAddress create(String value, int level, boolean visible) {
		MacAddress macAddr = null;
		if (value != null && level != -200) {
			macAddr = new MacAddress(value, level, visible);
			if (!macAddr.isValid()) {
				macAddr = null;
			}
		}
		return macAddr;
	}

	@Override
	public int compareTo(Object another) {
		return compareAddress((MacAddress) another);
	}

	public int compareAddress(MacAddress addr) {
		return 0;
	}

	/**
	 * The six hex pairs are joined and read as one base-16 number, e.g. "00:00:00:00:01:0a" gives
	 * 0x010a = 266. Twelve hex digits always fit in a long.
	 */
	private static long parseMac(String value) {
		if (value != null) {
			Matcher match = macPattern.matcher(value);
			if (match.matches()) {
				return Long.parseLong(match.group(1) + match.group(2)
						+ match.group(3) + match.group(4) + match.group(5)
						+ match.group(6), 16);
			}
		}
		return -1;
	}

	@Override
	public boolean equals(Object object) {
		if (object != null && object instanceof MacAddress) {
			return macValue == ((MacAddress)object).macValue ? true : false;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Folds the low and high 32 bits together, so equal macValues give equal hashes, as equals
		// requires.
		return (int)(macValue & 0xffffffff) ^ (int)(macValue >>> 32);
	}
}
