/*
 * Holds one static, public, unsynchronised String-to-String HashMap that any code in the process
 * can read or write.
 */
package com.evrovan.valdatra.framework.incoming;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared <code>String</code> -> <code>String</code> map.
 * */
public class SharedStringMap {
    public static Map<String, String> sharedMap = new HashMap<String, String>();

    public static void clear() {
    }
}
