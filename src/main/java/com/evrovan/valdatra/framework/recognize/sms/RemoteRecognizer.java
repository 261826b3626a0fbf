/*
 * Contract for remote recognition: it turns a sender number and SMS text into a cached result and
 * gives a weight for a recognised type.
 */
package com.evrovan.valdatra.framework.recognize.sms;

import com.evrovan.valdatra.framework.recognize.cache.CachedRecognizeResult;

/**
 * 短信识别引擎远程接口
 */

public interface RemoteRecognizer {

	CachedRecognizeResult recognize(String num, String smsText);
	
	int getWeight(String type);
}
