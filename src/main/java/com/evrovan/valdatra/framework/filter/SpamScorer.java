/*
 * Scores message text for URL markers and phone-length digit runs, and the result is the larger of
 * the two. Any URL marker scores 50. A plain digit run of 7 to 12 characters scores 50 unless the
 * text shows it as a decimal amount or a time range. A run that mixes in look-alike characters
 * scores 255. filter wraps the score with code 17 for 255 and 6 otherwise, and zero flags.
 */
package com.evrovan.valdatra.framework.filter;

public class SpamScorer implements MessageFilter {

	@Override
	public FilterDecision filter(String number, String fixed, String body,int type) {
		int score = scoreText(fixed, body);
		// In SmsFilter's scoring, 255 alone passes the threshold of 100.
		if(score==255){
			return new FilterDecision(score, 17, 0);
		}else{
			return new FilterDecision(score, 6, 0);
		}		
	}	

	public int scoreText(String fixed, String body) {
		int score = 0;
		//filter the URL
		String lowerFixed = fixed.toLowerCase();
		String lowerBody = body.toLowerCase();
		// Each marker is checked in both lowercased texts; a hit sets 50, and further hits do not
		// add to it.
		String[] items = { ".com", ".cn", ".net", ".hk", ".tw", ".us", "http:",
				"https:", "www." };
		for (String item : items) {
			if (lowerFixed.contains(item) || lowerBody.contains(item)) {
				score = 50;
			}
		}
		
		//filter the long number
		score = Math.max(score, scorePhoneLike(fixed, body));		

		return score;
	}

	/**
	 * Scans the normalized text first and the original body only when that gives 0. Both passes
	 * check amount and time forms against the body.
	 */
	private int scorePhoneLike(String fixed, String body) {
		int score = 0;

		score = scanDigitRuns(fixed, body);

		if (score==0) {
			score = scanDigitRuns(body, body);			
		}
		return score;
	}
	
	/**
	 * cnt counts the characters of the current run, and any other character ends the run. Runs
	 * outside 7 to 12 are dropped, while a phone-length run holding a look-alike character returns
	 * 255 at once. Trace: "call 4008123456 now" gives a 10-digit run ending at the space, and with
	 * no amount or time form it scores 50.
	 */
	private int scanDigitRuns(String source, String fullText) {
		int score = 0;
		int cnt = 0;
		boolean gotDigitLike = false;
		StringBuilder run = new StringBuilder();
		char[] chars = source.toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			char ch = chars[i];
			if (("0123456789").contains("" + ch)) {
				run.append(ch);
				cnt++;
			} else if (("①②③④⑤⑥⑦⑧⑨IloO").contains("" + ch)
					|| isFullWidthDigit(ch)) {
				cnt++;
				gotDigitLike = true;
				run.append(ch);
			} else {
				// Once 50 is set, later runs never lower it; only 255 can replace it.
				if (!isPhoneLength(cnt)) {
					// not digit,not phone
					cnt = 0;
					gotDigitLike = false;
					run.delete(0, run.length());
				} else {
					// maybe phone number
					if (gotDigitLike) {
						// digit-like characters inside a phone-length run
						score = 255;
						break;
					} else {
						String content = run.toString();
						if (!isNotPhoneNumber(content, fullText)) {
							score = 50;
						}
						// there may be more than one long digit run
						gotDigitLike = false;
						cnt = 0;
						run.delete(0, run.length());
					}
				}
			}
		}
		// A run at the very end of the text has no closing character, so it is judged here after
		// the loop.
		if (cnt != 0 && isPhoneLength(cnt)) {
			if (gotDigitLike) {
				// digit-like characters inside a phone-length run
				score = 255;
			} else {
				String content = run.toString();
				if (!isNotPhoneNumber(content, fullText)) {
					score = 50;
				}
			}
		}
		return score;
	}
	
	/**
	 * Covers the full-width digits U+FF10 to U+FF19.
	 */
	private boolean isFullWidthDigit(char ch) {
		if (ch >= '０' && ch <= '９') {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Inclusive bounds: 7 and 12 both count.
	 */
	private boolean isPhoneLength(int cnt) {
		return 7 <= cnt && cnt <= 12;
	}

	/**
	 * True when the run's length is out of range, or when the text contains it as an amount or a
	 * time range.
	 */
	private boolean isNotPhoneNumber(String content, String fullText) {
		if (content.length() < 7 || content.length() > 12
				|| containsDottedForm(content, fullText)
				|| containsTimeForm(content, fullText)) {
			return true;
		}
		return false;
	}
	
	private boolean containsDottedForm(String content, String fullText) {
		// the run appears in the text with a decimal point before its last two digits
		StringBuilder formSum = new StringBuilder();
		// Run "1234567" becomes "12345.67"; if the text contains that, the run is treated as an
		// amount.
		formSum.append(content.substring(0, content.length()-2));
		formSum.append(".");
		formSum.append(content.substring(content.length()-2, content.length()));
		if (fullText.contains(formSum.toString())) {
			return true;
		}
		return false;
	}	
	
	private boolean containsTimeForm(String content, String fullText) {
		// the run appears in the text as a time range
		//if match 17:39-24:00
		StringBuilder schedulePlanSum = new StringBuilder();
		// Builds "a:bb-cc:dd" from the run: "17392400" gives "17:39-24:00", and "1739240" gives
		// "1:73-92:40".
		schedulePlanSum.insert(0, content.subSequence(
				content.length()-2, content.length()));
		schedulePlanSum.insert(0, ':');
		schedulePlanSum.insert(0, content.subSequence(
				content.length()-4, content.length()-2));		
		schedulePlanSum.insert(0, '-');
		schedulePlanSum.insert(0, content.subSequence(
				content.length()-6, content.length()-4));
		schedulePlanSum.insert(0, ':');
		schedulePlanSum.insert(0, content.substring(0, content.length()-6));
		if (fullText.contains(schedulePlanSum.toString())) {
			return true;
		}
		//if match 17:39-4:00
		schedulePlanSum.delete(0, schedulePlanSum.length());
		// The second form takes one digit for the hour after the dash: "1739400" gives
		// "17:39-4:00".
		schedulePlanSum.insert(0, content.subSequence(
				content.length()-2, content.length()));
		schedulePlanSum.insert(0, ':');
		schedulePlanSum.insert(0, content.subSequence(
				content.length()-3, content.length()-2));		
		schedulePlanSum.insert(0, '-');
		schedulePlanSum.insert(0, content.subSequence(
				content.length()-5, content.length()-3));
		schedulePlanSum.insert(0, ':');
		schedulePlanSum.insert(0, content.substring(0, content.length()-5));
		if (fullText.contains(schedulePlanSum.toString())) {
			return true;
		}
		return false;
	}
}
