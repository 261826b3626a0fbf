/*
 * Callback taking a sender number and message body on a hit.
 */
package com.evrovan.valdatra.framework.filter;

public interface IncomingSmsListener {
	void onHit(String phone, String content);
}
