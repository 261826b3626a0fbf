/*
 * Reads and writes two boolean switches in the shared key-value store, through one instance
 * created when the class loads.
 */
package com.evrovan.valdatra.app.search.express.history;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;

public class ExpressSettings {
	
	private static final ExpressSettings instance = new ExpressSettings();
	public static ExpressSettings getInstance() {return instance;}
	
	private final KeyValueStore prefs;
	
	private ExpressSettings() {
		// The store is looked up once here and reused by every accessor.
		prefs = ServiceLocator.getInstance().resolve(KeyValueStore.class);
	}
	
	public void setPickSmsPopEnabled(boolean value) {
		prefs.putBoolean("setting_pick_express_sms_pop_dialog", value);
	}
	
	/**
	 * Returns false until a value has been written.
	 */
	public boolean isPickSmsPopEnabled() {
		return prefs.getBoolean("setting_pick_express_sms_pop_dialog", false);
	}
	
	public void setExpressRemindEnabled(boolean value) {
		prefs.putBoolean("setting_express_remind_switch", value);
	}
}
