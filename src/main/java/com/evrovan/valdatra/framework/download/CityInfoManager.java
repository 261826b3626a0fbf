/*
 * Requests an update of the given record keys, reporting through the callback.
 */
package com.evrovan.valdatra.framework.download;

public interface CityInfoManager {
	void update(String[] keys, CityListCallback callback);
}
