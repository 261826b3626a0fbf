/*
 * Local rule that extracts a 7 to 15 digit number as a call_remainder result.
 */
package com.evrovan.valdatra.framework.recognize.rule;

import com.evrovan.valdatra.framework.recognize.local.LocalRecognizeResult;

import java.util.regex.Pattern;

public class CallRemainderRule extends BaseRule{

    private static final Pattern NUMBER_PATTERN = Pattern.compile("[^0-9]([0-9]{7,15})[^0-9]");
	
    public CallRemainderRule(String sender,String[] keywords,String[] securityPatterns,String[] excludePatterns){
		super(sender,"call_remainder",keywords,securityPatterns,excludePatterns);
	}

	@Override
	protected LocalRecognizeResult buildResult(String sms) {
		// A "106" sender needs a security pattern to match; other senders go straight to
		// extraction. The number needs a non-digit on both sides, so digits at the very start or
		// end are not captured.
		if(!"106".equalsIgnoreCase(sender) || this.matchesAny(sms, super.patterns)){
			String number = this.extractGroup(sms,NUMBER_PATTERN);
			if(isDigits(number)){
				return new LocalRecognizeResult(type,number,null);
			}
		}
		return null;
    }

}
