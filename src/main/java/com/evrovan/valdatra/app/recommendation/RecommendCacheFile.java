/*
 * Maps a URL to a cache file path in the "recommendDL" folder under the app data directory, named
 * by the MD5 of the URL's bytes. A null or empty URL gives an empty string.
 */
package com.evrovan.valdatra.app.recommendation;

import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.codec.HashUtil;
import com.evrovan.valdatra.core.util.io.FilePaths;

public class RecommendCacheFile {
    /**
     * This is resolved once, when the class loads, so ServiceLocator must already provide the data
     * directory by the first use.
     */
    private static final String cacheDir = FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "recommendDL");

    public static String buildCacheFile(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        return FilePaths.joinPath(cacheDir, HashUtil.md5(url.getBytes()));
    }
}
