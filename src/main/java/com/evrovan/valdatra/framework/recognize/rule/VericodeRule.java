/*
 * Local rule that extracts a verification code with the security patterns and tags it with
 * bracketed text from the message.
 */
package com.evrovan.valdatra.framework.recognize.rule;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.recognize.local.LocalRecognizeResult;

import java.util.regex.Pattern;

public class VericodeRule extends BaseRule{

	public VericodeRule(String sender, String[] keywords,String[] securityPatterns,String[] excludePatterns) {
		super(sender,"vericode",keywords,securityPatterns,excludePatterns);
	}

	@Override
	protected LocalRecognizeResult buildResult(String sms) {
		LocalRecognizeResult result = null;
		// For "106" and "955" senders, matches of the first exclude pattern that hits become "?"
		// before extraction, so that text cannot be taken as the code.
		if("106".equalsIgnoreCase(sender) || "955".equalsIgnoreCase(sender)){
			sms = this.replaceMatch(sms, super.excludePatterns, "?");
		}
		String code = this.extractFirst(sms,patterns);
		int length = code != null ? code.length() : 0;
		// Codes shorter than 3 or longer than 9 are rejected; e.g. "1234" and "ab12" pass, "abcd"
		// does not.
		if(length > 9 || length < 3 || (length < 5 && length > 2 && isAlpha(code))){//过滤是字母的验证码
			return result;
		}
		
		result = new LocalRecognizeResult(type,code,extractContent(sms));	
		return result;
	}
	
	public static final Pattern BRACKET_HEAD_PATTERN = Pattern.compile("^[\\[|【](.*?)[\\]|】]");
	public static final Pattern BRACKET_TAIL_PATTERN = Pattern.compile(".*[\\[|【](.*?)[\\]|】]$");
	/**
	 * Takes the text inside a bracket pair that opens the message, else one that ends it; e.g.
	 * "【Bank】code 1234" gives "Bank".
	 */
	private String extractContent(String sms){
		String content = extractGroup(sms, BRACKET_HEAD_PATTERN);
		if(TextUtils.isEmpty(content)){
			content = extractGroup(sms, BRACKET_TAIL_PATTERN);
		}
		return content;
	}

}
