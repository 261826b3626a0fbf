package com.evrovan.valdatra.framework.location;

/**
 * Address callback interface.
 * 
 *
 */
public interface AddressCallback {

	/**
	 * Invoked when an address has been resolved.
	 */
	void onAddressResolved(String province, String city, String cityCode, String district, String street, String streetNumber,
			String locationDescribe);

}
