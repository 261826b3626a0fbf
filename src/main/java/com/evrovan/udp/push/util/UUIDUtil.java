/*
 * Keeps a device identifier under "upush_uuid" in the "push_service_setting" preferences, seeded
 * from PhoneUtil's IMEI lookup and replaceable with a random value.
 */
package com.evrovan.udp.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Random;
import java.util.UUID;

public class UUIDUtil {
	/**
	 * A value is valid only if it is non-empty and has at least one character other than '0'.
	 */
	private static boolean isValid(String uuid) {
		boolean isV = false;
		if(!TextUtils.isEmpty(uuid)) {
			for(int i = 0; i < uuid.length(); i++) {
				if(uuid.charAt(i) != '0') {
					isV = true;
					break;
				}
			}
		}
		return isV;
	}
	
	public static String getUUID(Context context) {
		String uuid = null;
		if(context == null) {
			uuid = null;
		} else {
	        SharedPreferences p = PreferencesUtil.getPreferences(context, "push_service_setting");
	        uuid = p.getString("upush_uuid", "");
	        if(!isValid(uuid)){
	        	// The lookup result is stored even when it fails isValid, so the next call repeats
	        	// the lookup.
	        	uuid = PhoneUtil.getPhoneIMEI(context);
	        	p.edit().putString("upush_uuid", uuid).apply();
	        }
		}
		return uuid;
	}
	
	public static void changeUUID(Context context) {
		if(null != context) {
			String uuid = getSogouUUID(context);
			if(isValid(uuid)) {
		        SharedPreferences p = PreferencesUtil.getPreferences(context, "push_service_setting");
		        p.edit().putString("upush_uuid", uuid).apply();
			}
		}
	}
	
	/**
	 * A fixed prefix, then the 36-character text of a random UUID, then 15 random decimal digits.
	 */
	private static String getSogouUUID(Context context) {
		String uuid = "SOGOU";
		String u = UUID.randomUUID().toString();
		String rand = get15Random();
		uuid = uuid + u + rand;
		return uuid;
	}
	
	private static String get15Random() {
		String r = "";
		Random random = new Random();
		for(int i = 0; i < 15; i++) {
			r = r + random.nextInt(10);
		}
		return r;
	}
}
