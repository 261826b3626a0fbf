/*
 * Root of the recognition JSON: a version number plus the category items.
 */
package com.evrovan.valdatra.framework.recognize.actentity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class SmsRecognizeEntity extends ActBase {
	
	public int version;
	
	public RecognizeItem[] cates;
}
