/*
 * Resolves a string by key, falling back to the caller's default.
 */
package com.evrovan.valdatra.framework.o;

public interface ValueLookup {

    String lookup(String key, String defaultValue);

}
