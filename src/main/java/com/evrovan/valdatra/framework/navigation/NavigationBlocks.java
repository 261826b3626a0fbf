/*
 * Holds the location provider for navigation blocks, alongside a cache path that every instance
 * shares.
 */
package com.evrovan.valdatra.framework.navigation;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.framework.location.LocationProvider;

public class NavigationBlocks {
    private LocationProvider store;


    /**
     * Resolved once when the class loads, so the locator's cache directory must be available by
     * then.
     */
    private static final String cacheKey = FilePaths.joinPath(ServiceLocator.getInstance().getCacheDir(),
            "navigationblocks");

    public NavigationBlocks(LocationProvider store) {
        this.store = store;
    }

}
