/*
 * Holds one recognition category read from JSON: its type, start number, keys, patterns and black
 * patterns.
 */
package com.evrovan.valdatra.framework.recognize.actentity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class RecognizeItem extends ActBase {

	/**
	 * 短信类型   vericode(验证码)    call_remainder(来电提醒)
	 */
	public String type;
	
	public String start_num;
	
	public String[] keys;
	
	public String[] patterns;
	
	public String[] black_patterns;
}
