/*
 * Groups one recognition response: an array of clickable config items, the raw num_info JSON
 * object, and an array of intent entities.
 */
package com.evrovan.valdatra.framework.recognize.entity;

import com.evrovan.valdatra.framework.acts.ActBase;
import com.evrovan.valdatra.message.recognize.entity.SMSRecognizeClickableItem;

import org.json.JSONObject;

public class ResponseWholeEntity extends ActBase{
	public SMSRecognizeClickableItem[] config;	
	public JSONObject num_info;
	
	public RecognizeIntentEntity[] intent;
}
