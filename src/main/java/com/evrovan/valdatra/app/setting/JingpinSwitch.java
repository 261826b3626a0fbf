package com.evrovan.valdatra.app.setting;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.o.ValueLookup;

/** Whether the featured-apps entry shows: the server's setting "jingpin_show" is "1" (off by default). */
public final class JingpinSwitch {

	private JingpinSwitch() {
	}

	public static boolean isJingpinShown() {
		ValueLookup config = ServiceLocator.getInstance().getService(ValueLookup.class);
		return "1".equals(config.lookup("jingpin_show", "0"));
	}
}
