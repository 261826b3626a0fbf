/*
 * Declares one method that supplies a string key to its callers.
 */
package com.evrovan.valdatra.framework.cache;

public interface KeyProvider {
    public String getKey();
}
