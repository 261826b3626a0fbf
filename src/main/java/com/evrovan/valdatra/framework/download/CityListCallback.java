/*
 * Receives update outcomes; BaseUpdater sends 0 success, 1 failure, 2 not started.
 */
package com.evrovan.valdatra.framework.download;

public interface CityListCallback {
	void onResult(int state, String[] cities);
}
