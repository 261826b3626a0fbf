/*
 * Serves as a common Serializable base for request and reply beans. It holds paging values, device
 * and app identifiers, the current transaction code, the session token, and the reply's return
 * code and message. Every field is a String with a plain getter and setter, so nothing is parsed,
 * range-checked or defaulted here. Unset fields read null.
 */
package com.zenbevio.secure.custom.domain;

import java.io.Serializable;

/**
 * 基类
 */
public class SecureBaseBean implements Serializable {
	/**
	 * serialVersionUID:序列化id
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * offset:当前页码
	 */
	private String offset;
	/**
	 * count_all:记录总条数
	 */
	private String count_all;
	/**
	 * max_records:每页记录条数
	 */
	private String max_records;

	/**
	 * imei_request:请求方唯一识别号(手机IMEI码)
	 */
	private String imei_request;
	/**
	 * ver_app:client当前版本号
	 */
	private String ver_app;
	/**
	 * transcode:client当前交易码
	 */
	private String transcode;

	/**
	 * imsi_request:请求方唯一识别号(手机IMSI码)
	 */
	private String imsi_request;

	/**
	 * machine_id:请求方唯一设备号
	 */
	private String machine_id;

	/**
	 * token:APP与SECURE之间通信口令
	 */
	private String token;

	/**
	 * ret_code:返回码，含义参考ErrorCode.java
	 */
	private String ret_code;
	/**
	 * ret_msg:返回信息，中文
	 */
	private String ret_msg;

	/**
	 * Paging values stay as text; a caller doing page arithmetic parses them, and null means the
	 * value was not sent.
	 */
	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public String getCount_all() {
		return count_all;
	}

	public void setCount_all(String count_all) {
		this.count_all = count_all;
	}

	public String getMax_records() {
		return max_records;
	}

	public void setMax_records(String max_records) {
		this.max_records = max_records;
	}

	public String getImei_request() {
		return imei_request;
	}

	public void setImei_request(String imei_request) {
		this.imei_request = imei_request;
	}

	public String getVer_app() {
		return ver_app;
	}

	public void setVer_app(String ver_app) {
		this.ver_app = ver_app;
	}

	public String getTranscode() {
		return transcode;
	}

	public void setTranscode(String transcode) {
		this.transcode = transcode;
	}

	public String getImsi_request() {
		return imsi_request;
	}

	public void setImsi_request(String imsi_request) {
		this.imsi_request = imsi_request;
	}

	public String getMachine_id() {
		return machine_id;
	}

	public void setMachine_id(String machine_id) {
		this.machine_id = machine_id;
	}

	/**
	 * The token is stored as given; nothing here checks or refreshes it.
	 */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Values are compared as strings, so 0000 and 000000, both success codes in ErrorCode, do not
	 * match each other.
	 */
	public String getRet_code() {
		return ret_code;
	}

	public void setRet_code(String ret_code) {
		this.ret_code = ret_code;
	}

	public String getRet_msg() {
		return ret_msg;
	}

	public void setRet_msg(String ret_msg) {
		this.ret_msg = ret_msg;
	}
}
