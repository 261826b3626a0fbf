package com.sina.weibo.sdk.utils;

import java.util.UUID;

/** Stand-in for the old Weibo SDK (a sign-in and share service, not rebuilt): helpers. */
public final class Utility {

    private Utility() {
    }

    /** A fresh identifier for one shared object. */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
