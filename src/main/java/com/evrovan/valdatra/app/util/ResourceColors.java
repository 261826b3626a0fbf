/*
 * Looks up a color resource through the context held by the service locator.
 */
package com.evrovan.valdatra.app.util;

import com.evrovan.valdatra.core.locator.ServiceLocator;

public class ResourceColors {
	public static int getColor(int resId) {
		return ServiceLocator.getInstance().getContext().getResources()
				.getColor(resId);
	}
}
