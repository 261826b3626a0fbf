/*
 * Decides whether to block an incoming SMS and returns a BlockResult made of a block flag, flag
 * bits and a result code; the code is also kept in lastResultCode. The checks run in a fixed
 * order: the locator's PhoneFilterApi allow check, the PhoneFilterManager allow check, the
 * injected list's block check, the block switch, the contact check, the two RecentNumberGuard
 * checks and finally scoring. beginPendingCall opens a FlurryReporter2 record, and each branch
 * sets an intercept status and flushes it. Scoring adds a length score to the scores from
 * SmsFilter2 and SpamScorer, stops at a negative score or at 100, and otherwise falls back to
 * ContactNameService.isSpam.
 */
package com.evrovan.valdatra.framework.filter;

import android.util.Log;

import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterManager;
import com.evrovan.valdatra.framework.sms.keyword.TextNormalizer;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.message.DefaultSmsHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class SmsFilter {
	/**
	 * The scorers run in insertion order, SmsFilter2 first and SpamScorer second.
	 */
	private ArrayList<MessageFilter> scorers;
	/**
	 * The same list object is handed to SmsFilter2, so rules added later through addRule are
	 * visible to it.
	 */
	private ArrayList<IncomingSmsListener> rules;
	private String tag="Demo";
	private PhoneFilterApi numberList;
	/**
	 * Code of the latest decision. It is an instance field, so it is shared across calls.
	 */
	private int lastResultCode;
	
	public SmsFilter(PhoneFilterApi numberList,
			NumberLookup numberLookup, RegexRules regexRules) {
		rules = new ArrayList<IncomingSmsListener>();
		scorers = new ArrayList<MessageFilter>();
		this.numberList = numberList;
		lastResultCode = 0;
		scorers.add(new SmsFilter2(regexRules, numberLookup, rules));
		scorers.add(new SpamScorer());
	}

	public void addRule(IncomingSmsListener filter) {
		rules.add(filter);
	}
	
	//流量计算
	private FlurryReporter2 flurryLogger(){
		return ServiceLocator.getInstance().getService(
				FlurryReporter2.class);
	}
	
	/**
	 * Result codes by branch: 10 when allowed by either allow check, 1 when on the block list, 19
	 * when the switch is off, 2 for a contact, 12 and 18 for the two recent-number checks, and
	 * otherwise whatever evaluateRules returns.
	 */
	public BlockResult filter(PhoneNumberInfo pnInfo, String body, int type) {
		String number = pnInfo.getNumber();
		//流量增加
		flurryLogger().beginPendingCall(number);
		
		BlockResult result;
		// This PhoneFilterApi comes from the locator and is not the injected numberList, which is
		// used only for the block check below.
		if (ServiceLocator.getInstance().getService(PhoneFilterApi.class).isAllowed(pnInfo, 2)){
			lastResultCode= 10;
			//流量
			flurryLogger().setPendingInterceptStatus("未拦截");
			flurryLogger().flushPendingCall();
			Log.e(tag, "hit-BlackList-WhiteNumber");
			result=new BlockResult(false, 1,
					lastResultCode);
		} else {
			PhoneFilterApi phoneManager = (PhoneFilterApi) ServiceLocator
					.getInstance().getService(PhoneFilterManager.class);
			if (phoneManager.isAllowed(pnInfo, 2)) {
				lastResultCode= 10;
				//流量
				flurryLogger().setPendingInterceptStatus("未拦截");
				flurryLogger().flushPendingCall();
				Log.e(tag, "hit-WhiteList-WhiteNumber");
				result=new BlockResult(false, 1,
						lastResultCode);
			} else {
					// Runs only after both allow checks have passed over the number.
					if (numberList.isBlockedWithType(pnInfo, 2)) {
						//流量
						flurryLogger().setPendingInterceptStatus("黑名单");
						flurryLogger().flushPendingCall();
						lastResultCode = 1;
						Log.e(tag, "hit-BlackList-BlackNumber");
						result = new BlockResult(true,
								0,
								lastResultCode);
					} else {	
						// An unset switch reads as true, so blocking is on by default.
						if (!isSmsBlockEnabled()) {
							lastResultCode = 19;
							//流量
							flurryLogger().setPendingInterceptStatus("未拦截");
							flurryLogger().flushPendingCall();
							Log.e(tag, "ENUM_PERMIT_USER");
							result = new BlockResult(false,
									0,
									lastResultCode);
						} else{
							if (isContact(pnInfo)) {
							lastResultCode = 2;
							int flag = 0;
							// Bit 256 is added only when DefaultSmsHelper.shouldPromptDefault
							// returns false.
							if (!DefaultSmsHelper.shouldPromptDefault()) {
								flag |= 256;
							}
							//流量
							flurryLogger().setPendingInterceptStatus("未拦截");
							flurryLogger().flushPendingCall();
							Log.e(tag, "number is in contact");
							result = new BlockResult(false, flag, lastResultCode);
						} else {
							// The first-recent check is tried before the second, so a number
							// meeting both is blocked with flags 4.
							if (RecentNumberGuard.isFirstRecent(number)) {
								lastResultCode = 12;
								//流量
								flurryLogger().setPendingInterceptStatus("系统预置");
								flurryLogger().flushPendingCall();
								Log.e(tag, "SMSBLOCKINFO.isBlock2");
								result = new BlockResult(true,
										4,
										lastResultCode);
							} else if (RecentNumberGuard.isSecondRecent(number)) {
							    //流量
								flurryLogger().setPendingInterceptStatus("未拦截");
								flurryLogger().flushPendingCall();
								Log.e(tag, "SMSBLOCKINFO.isPermit2");
								lastResultCode = 18;
								result = new BlockResult(false,
										4,
										lastResultCode);
							} else {
								result=evaluateRules(number, body, type,
										4);
								if (result != null && result.block) {
									 //流量
									flurryLogger().setPendingInterceptStatus("系统预置");
									flurryLogger().flushPendingCall();
									
								} else {
									//流量
									flurryLogger().setPendingInterceptStatus("未拦截");
									flurryLogger().flushPendingCall();
									
								}
							}
						}
					  }
					}
				}
		}
		return result;
	}

	/**
	 * Trace: a length score of 50 sets bit 2, SmsFilter2 adds 30 for 80, and SpamScorer adds 50
	 * for 130, which reaches 100 and blocks with SpamScorer's code. Flags from each scorer that
	 * ran are merged in.
	 */
	private BlockResult evaluateRules(String number, String body, int type,
			int flags) {

		Iterator<MessageFilter> it = scorers.iterator();
		String fixed = normalizeNumber(body);
		// the length score is the starting total
		int totalScore = scoreLength(fixed, body);
		if (totalScore == 50) {
			flags |= 2;
		}
		while (it.hasNext()) {
			MessageFilter filter = it.next();
			FilterDecision result = filter.filter(number, fixed, body,type);
			flags |= result.getFlags();
			// A negative score ends the evaluation at once as not blocked, even when earlier
			// scores were high.
			if (result.getScore() < 0) {
				lastResultCode = result.getResultCode();
				return new BlockResult(false, flags, lastResultCode);
			}
			totalScore += result.getScore();
			if (totalScore >= 100) {
				lastResultCode = result.getResultCode();
				return new BlockResult(true, flags, lastResultCode);
			}
		}
		// Reached only when no scorer went negative or lifted the total to 100; a spam number then
		// gives code 13.
		if (isSpamByClassifier(number)) {
			lastResultCode = 13;
			return new BlockResult(true, flags, lastResultCode);
		} else {
			return new BlockResult(false, flags, lastResultCode);
		}
	}

	/**
	 * Returns 50 when the normalized text is at least 30% shorter than the body; a 10-char body
	 * normalizing to 7 chars gives 0.3. For an empty body, 0/0 is NaN and compares false, so the
	 * score is 0.
	 */
	private int scoreLength(String noSpacing, String body) {
		int score = 0;
		int noSpacingLen = noSpacing.length();
		int bodyLen = body.length();
		if ((double) (bodyLen - noSpacingLen) / bodyLen >= 0.3) {
			score = 50;
		}
		return score;
	}

	private boolean isSpamByClassifier(String number) {
		ContactNameService lq = ServiceLocator.getInstance().getService(
				ContactNameService.class);
		return lq.isSpam(number);
	}

	private boolean isContact(PhoneNumberInfo pnInfo) {
		ContactService cs = ServiceLocator.getInstance().getService(ContactService.class);
		return cs.hasDisplayName(pnInfo);
	}

	private static boolean isSmsBlockEnabled() {
		KeyValueStore ks = ServiceLocator.getInstance().getService(KeyValueStore.class);
		return ks.getBoolean("smsreceiver_block_switch", true);
	}

	/**
	 * Returns TextNormalizer.normalize of the message text; evaluateRules hands this to the
	 * scorers as fixed.
	 */
	public String normalizeNumber(String body) {
		return TextNormalizer.normalize(body);
	}
}
