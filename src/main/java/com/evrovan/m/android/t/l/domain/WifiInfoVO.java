/*
 * Represents one Wi-Fi access point by its BSSID packed into a long, its signal level and a host
 * flag. Objects are built only through create, which turns away a null BSSID or level -200 and
 * then drops any object that isValidLink rejects, so callers get either null or an entry that
 * passed both checks. Equality and hashing use the BSSID alone.
 */
package com.evrovan.m.android.t.l.domain;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 本结构体用于记录当前用户所接入的WIFI网络
 */
public class WifiInfoVO implements Comparable<WifiInfoVO> {
	private long bssid;
	private int level;
	private boolean isHost;
	private static Pattern macPattern = Pattern.compile("^([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2})$");

	/*
	 * 构造信息：当前所接入的WIFI连接信息。
	 * 
	 * bssid:格式如'AA:BB:CC:DD:EE:FF'
	 */
	private WifiInfoVO(String bssid, int level, boolean isHost) {
		this.bssid = mac2Long(bssid);
		this.level = level;
		this.isHost = isHost;
	}

	/*
	 * 根据系统提供的信息，判断当前连接的WIFI热点是否有效。 如果MAC地址错误或者信号过弱，则返回者为false
	 */
	public boolean isValidLink() {
		// -1 marks a BSSID that failed to parse and 0 an all-zero address such as
		// 00:00:00:00:00:00; level -200 is rejected as well.
		if (bssid != -1 && bssid != 0 && level != -200) {
			return true;
		}
		return false;
	}

	/*
	 * 获得当前连接的WIFI热点MAC地址
	 */
	public long getBssid() {
		return bssid;
	}

	/*
	 * 获得当前连接的WIFI热点信号强度
	 */
	public int getLevel() {
		return level;
	}

	public boolean isHost() {
		return isHost;
	}

	/**
	 * 若想根据原始信息创建WifiInfoVO，应用该方法。
	 * if 当前参数有误，直接导致如下结果：
	 * 　当前无法与热点建立连接(MAC地址错误)
	 * 　信号过于微弱
	 * else
	 * 　返回该连接信息。
	 */
	public static WifiInfoVO create(String bssid, int level, boolean isHost) {
		WifiInfoVO vo = null;
		if (bssid != null && level != -200) {
			vo = new WifiInfoVO(bssid, level, isHost);
			if (!vo.isValidLink()) {
				vo = null;
			}
		}
		return vo;
	}


	/**
	 * 将一个WIFI MAC地址字符串提取为long。
	 * 如果失败，直接返回-1。
	 */
	private static long mac2Long(String ssid) {
		if (ssid != null) {
			Matcher mth = macPattern.matcher(ssid);
			// The six two-digit hex groups are joined and read in base 16: 00:00:00:00:01:0A gives
			// 00000000010A, which is 266.
			if (mth.matches())
				return Long.parseLong(mth.group(1) + mth.group(2) + mth.group(3) + mth.group(4) + mth.group(5) + mth.group(6), 16);
		}
		return -1;
	}

	@Override
	public boolean equals(Object another) {
		return another != null
				&& (another instanceof WifiInfoVO)
				&& bssid == ((WifiInfoVO) another).bssid;
	}

	@Override
	public int hashCode() {
		return (int)(bssid&0xFFFFFFFF) ^(int)(bssid>>>32);
	}

	@Override
	public int compareTo(WifiInfoVO another) {
		return 0;
	}
}
