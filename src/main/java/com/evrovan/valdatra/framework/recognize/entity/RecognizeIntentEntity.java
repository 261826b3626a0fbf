/*
 * Plain data holder extending ActBase, with public string fields for one recognised intent. Every
 * value, including isShow, is kept as text.
 */
package com.evrovan.valdatra.framework.recognize.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class RecognizeIntentEntity extends ActBase{
	
	public String time;
	public String start;
	public String arrive;

	public String num;
	public String express_num;
	public String belongs;
	public String cate;
	public String stat;
	public String vericode;
	
	public String missed_phone;
	
	public String isShow;
	
}
