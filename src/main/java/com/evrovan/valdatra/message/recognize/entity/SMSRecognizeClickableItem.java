/*
 * Data holder extending ActBase that pairs a description string with an ActClick value.
 */
package com.evrovan.valdatra.message.recognize.entity;

import com.evrovan.valdatra.app.act_basic.ActClick;
import com.evrovan.valdatra.framework.acts.ActBase;

public class SMSRecognizeClickableItem extends ActBase {
	public String desc;
	public ActClick click;
}
