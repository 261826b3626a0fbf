/*
 * Plain data holder for a push server reply: operation, result code, message, device and client
 * identifiers, app id, and heartbeat and sleep intervals. The intervals are kept as strings. It
 * has no behaviour beyond accessors and a debug string.
 */
package com.evrovan.udp.push.packet;

/**
 * push 返回json协议对应的object
 */
public class ServerPacket {
	private String op;
	private int code;
	private String msg;
	private String udid;
	private String clientid;
	/**
	 * Like code, this stays 0 when never set.
	 */
	private long appid;
	private String heartbeat_time;
	private String sleep_time;
	
	
	public String getHeartbeat_time() {
		return heartbeat_time;
	}
	public void setHeartbeat_time(String heartbeat_time) {
		this.heartbeat_time = heartbeat_time;
	}
	public String getOp() {
		return op;
	}
	public void setOp(String op) {
		this.op = op;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getClientid() {
		return clientid;
	}
	public void setClientid(String clientid) {
		this.clientid = clientid;
	}
	public long getAppid() {
		return appid;
	}
	public void setAppid(long appid) {
		this.appid = appid;
	}
	public String getUdid() {
		return udid;
	}
	public void setUdid(String udid) {
		this.udid = udid;
	}
	public String getSleep_time() {
		return sleep_time;
	}
	public void setSleep_time(String sleep_time) {
		this.sleep_time = sleep_time;
	}
	@Override
	public String toString() {
		String str = "";
		str += "-clientid-" + clientid;
		str += "-msg-" + msg;
		str += "-op-" + op;
		str += "-udid-" + udid;
		str += "-appid-" + appid;
		return str;
	}
	
	
}
