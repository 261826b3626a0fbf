package com.lormetec.apt.service.http;

/**
 * Mutable static flags, read at request time by whoever checks them.
 */
public class HttpConstants {
    //是否开启pb的加密
    public static boolean PB_JIAMIQIANG = true;
    //是否开启http请求的加密
    public static boolean INTERFACE_JIAMIQIANG = true;

    /**
     * The number look-up's address up to the number. Its host is the one the setting valdatra.server
     * names (the replacement server), when it is set.
     */
    public static String attributionLookup() {
        String host = System.getProperty("valdatra.server");
        return (host != null ? host : "https://open.lookup.example") + "/phone/attribution?number=";
    }

    /** Number look-ups go out unencrypted, their parameters already on the URL. */
    public static boolean isAttributionLookup(String url) {
        return url != null && url.startsWith(attributionLookup());
    }
}
