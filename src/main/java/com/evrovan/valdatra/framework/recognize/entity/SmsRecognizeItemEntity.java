/*
 * Public-field data holder that groups SmsRecognizeItem entries under a type string.
 */
package com.evrovan.valdatra.framework.recognize.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class SmsRecognizeItemEntity  extends ActBase{

	public String type;
	public SmsRecognizeItem[] items;
}
