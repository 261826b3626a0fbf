package com.evrovan.valdatra.app.blacklist;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The blacklist as a map from number to entry, read from the PhoneFilterApi service.
 */
public final class BlacklistChecker {
	private static final BlacklistChecker INSTANCE = new BlacklistChecker();

	public static BlacklistChecker getInstance() {
		return INSTANCE;
	}

	/**
	 * Entries in the order the store lists them; a later entry of the same number wins.
	 */
	public Map<String, BlacklistEntry> getBlacklist() {
		Map<String, BlacklistEntry> blacklist = new LinkedHashMap<String, BlacklistEntry>();
		PhoneFilterApi api = ServiceLocator.getInstance().getService(PhoneFilterApi.class);
		for (BlacklistEntry entry : api.listAll()) {
			blacklist.put(entry.phoneNumber, entry);
		}
		return blacklist;
	}
}
