/*
 * Looks up a string resource by id through the application context held by ServiceLocator.
 */
package com.evrovan.valdatra.message.control.util.str;

import com.evrovan.valdatra.core.locator.ServiceLocator;

public class SystemStringFetcher {
    public static String getString(int resId) {
        return ServiceLocator.getInstance().getContext().getResources().getString(resId);
    }
}
