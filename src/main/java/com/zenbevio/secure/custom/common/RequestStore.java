package com.zenbevio.secure.custom.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the app that asks for a payment leaves for the pay screens, under keys made from its process
 * id: "PID" the id itself, "PID_Handler" the Handler that gets the result, "PID_PayRequest" the
 * order, "PID_isloading" the callback told when the screens are ready.
 */
public class RequestStore {
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<String, Object>();

    public static Map<String, Object> getCache() {
        return CACHE;
    }
}
