package com.evrovan.valdatra.framework.passport;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;

/**
 * The token of the phone top-up service, kept in the settings.
 */
public class ChargeSettings {
	private static final ChargeSettings instance = new ChargeSettings();

	public static ChargeSettings getInstance() {
		return instance;
	}

	public String getToken() {
		return getStore().getString("charge_token", null);
	}

	public void saveToken(String token) {
		getStore().putString("charge_token", token);
	}

	private KeyValueStore getStore() {
		return ServiceLocator.getInstance().getService(KeyValueStore.class);
	}
}
