package com.evrovan.valdatra.framework.location;

/**
 * Location callback interface.
 * 
 * 
 */
public interface LocationCallback {

	/**
	 * Invoked when a location has been received.
	 * 
	 * @param info
	 *            Location information, or null if none was received.
	 */
	void onLocationReceived(LocationInfo info);
}
