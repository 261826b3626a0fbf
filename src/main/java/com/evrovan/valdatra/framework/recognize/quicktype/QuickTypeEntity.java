/*
 * Data holder that pairs a type id with an array of quicktype strings, plus a private token.
 */
package com.evrovan.valdatra.framework.recognize.quicktype;

import com.evrovan.valdatra.framework.acts.ActBase;

public class QuickTypeEntity extends ActBase{
	public String type_id;
	public String[] quicktype;
	
	private long token;
}
