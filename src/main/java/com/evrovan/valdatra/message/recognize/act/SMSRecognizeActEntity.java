/*
 * Data holder extending ActBase that carries a type string and an array of clickable items.
 */
package com.evrovan.valdatra.message.recognize.act;

import com.evrovan.valdatra.framework.acts.ActBase;
import com.evrovan.valdatra.message.recognize.entity.SMSRecognizeClickableItem;

public class SMSRecognizeActEntity extends ActBase {
	public String type;
	public SMSRecognizeClickableItem[] items;
}
