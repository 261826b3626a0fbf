/*
 * Contract for recognizing an SMS from its number, text and flag bits.
 */
package com.evrovan.valdatra.framework.recognize;

import com.evrovan.valdatra.framework.recognize.cache.CachedRecognizeResult;

public interface Recognizer{
	
	public CachedRecognizeResult recognize(String number,String smsContent,long flags);
}
