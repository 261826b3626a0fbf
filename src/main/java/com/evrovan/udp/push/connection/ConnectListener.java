/*
 * Callbacks that Connection fires on connect success, on connect failure, and for each complete
 * received frame.
 */
package com.evrovan.udp.push.connection;

public interface ConnectListener {

	void connectSucceed();
	
	void connectFail();
	
	void receiveData(byte[] data);
}
