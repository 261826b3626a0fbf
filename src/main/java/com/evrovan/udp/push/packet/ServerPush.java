/*
 * Holds a push server's host and port as strings. It parses them from one host:port text and
 * prints them back in that same form.
 */
package com.evrovan.udp.push.packet;

import android.text.TextUtils;

/**
 * 推送服务器的地址和端口
 */
public class ServerPush {
	public static final String HOST = "host";
	public static final String PORT = "port";
	
	private String host;
	private String port;
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * Returns null for null or empty input. Otherwise it splits on ':' and keeps the first two
	 * pieces, so "abc:80" gives host abc and port 80.
	 */
	public static ServerPush parseToServerPush(String host_port){
		if(TextUtils.isEmpty(host_port)){
			return null;
		}else{
			ServerPush sp = new ServerPush();
			String[] arr = host_port.split(":");
			sp.setHost(arr[0]);
			sp.setPort(arr[1]);
			return sp;
		}
		
	}
	
	@Override
	public String toString() {
		String str = "";
		str += host + ":" + port;
		
		return str;
	}
}
