package com.evrovan.valdatra.app.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.model.CallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CountCallerInfo;

/**
 * What the list screens ask of a number: whether the user's black list holds it, the contact's
 * name and photo, and the tag it was marked with.
 */
public class BlockList {

	private static BlockList instance;

	public static synchronized BlockList getInstance() {
		if (instance == null) {
			instance = new BlockList();
		}
		return instance;
	}

	private static PhoneFilterApi filters() {
		return ServiceLocator.getInstance().getService(PhoneFilterApi.class);
	}

	private static ContactService contacts() {
		return ServiceLocator.getInstance().getService(ContactService.class);
	}

	public static boolean isContactBlacklisted(PhoneNumberInfo info) {
		return info != null && filters().isBlocked(info);
	}

	public static boolean isNumberBlacklisted(String number) {
		return !TextUtils.isEmpty(number) && filters().isNumberBlocked(number);
	}

	/** The contact's name for the number, or null. */
	public static String lookupName(PhoneNumberInfo info) {
		return info == null ? null : contacts().getDisplayName(info);
	}

	/** The key of a number's photo: its contact's name ("" for a number no contact holds). */
	public static String getPhotoKey(String number) {
		PhoneNumberInfo info = ServiceLocator.getInstance().getService(NumberLookup.class)
				.lookupByNumber(number);
		String name = lookupName(info);
		return name == null ? "" : name;
	}

	/** The photo of the contact a photo key names, or null. */
	public Bitmap getContactImage(String key) {
		return contacts().getContactPhoto(key);
	}

	/** The tag the number was marked with (by the user or by others), or null. */
	public String getTagName(PhoneNumberInfo info) {
		if (info == null || TextUtils.isEmpty(info.getNumber())) {
			return null;
		}
		Pair<CallerInfo, Integer> found = ServiceLocator.getInstance()
				.getService(CallInfoCache.class).findPairByNumber(info.getNumber(), 0L);
		if (found != null && found.first instanceof CountCallerInfo) {
			return ((CountCallerInfo) found.first).getMarkLabel();
		}
		return null;
	}
}
