/*
 * Runs an SMS through an ordered chain of checks and returns the first decision reached: user
 * black keywords, a known-contact check, absence of Chinese characters, the regex rules, a number
 * check that notifies listeners, user white keywords, a length check, and finally weighted keyword
 * scoring. Blocking outcomes pass 255 and passing outcomes -1 as the first FilterDecision
 * argument, the slot keyword scoring fills with a weight. Keyword and contact services are fetched
 * from ServiceLocator on each call, while the regex rules, listener list and contact cache are
 * fixed at construction.
 */
package com.evrovan.valdatra.framework.filter;

import android.util.Log;
import android.util.Pair;
import android.util.SparseIntArray;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.framework.incoming.CharClassifier;
import com.evrovan.valdatra.framework.incoming.CharClassifier.CharType;
import com.evrovan.valdatra.framework.incoming.RecentContactCache;
import com.evrovan.valdatra.framework.sms.keyword.KeywordStore;
import com.evrovan.valdatra.framework.sms.keyword.TextNormalizer;
import com.evrovan.valdatra.framework.filter.RegexRules.RegexRule;
import com.evrovan.valdatra.framework.telephony.NumberLookup;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("unchecked")
public class SmsFilter2 implements MessageFilter {
	private ArrayList<IncomingSmsListener> hitListeners;
	private String tag = "Demo";
	private RegexRules regexRules;
	private RecentContactCache activeContactChecker;

	public SmsFilter2(RegexRules regexRules, NumberLookup numberLookup,
			ArrayList<IncomingSmsListener> list) {
		this.regexRules = regexRules;
		hitListeners = list;
		activeContactChecker = new RecentContactCache(numberLookup);
	}

	private ContactNameService getContactStore() {
		return ServiceLocator.getInstance().getService(ContactNameService.class);
	}

	private KeywordStore getKeywordStore() {
		return ServiceLocator.getInstance().getService(KeywordStore.class);
	}

	@Override
	public FilterDecision filter(String phone, String content,
			String pinyinContent, int simid) {
		Log.v(tag, "body:" + content);
		Log.v(tag, "oriBody:" + pinyinContent);
		// 用户自定义的关键词
		if (containsBlackKeyword(content, pinyinContent)) {
			Log.e(tag, "命中用户自定义的关键字直接拦截");
			// User black keywords win over every later rule, even a known contact.
			return new FilterDecision(255, 4, 0);
		}

		// 是否是活跃的联系人
		if (activeContactChecker.isKnown(phone)) {
			Log.e(tag, "isInActiveContact-放行");
			return new FilterDecision(-1, 11, 16);
		}
		
		//不含中文直接放行
		if(hasNoChinese(content)){
			Log.e(tag, "不含有中文字符的直接放行");
			return new FilterDecision(-1, 14, 0);
		}

		// 正则表达式过滤规则
		RegexRule matchRegexRule = regexRules.match(content.trim(),
				pinyinContent.trim());
		if (matchRegexRule != null) {
			if (matchRegexRule.isBlock()) {
				Log.e(tag, "命中正则表达式--黑正则");
				return new FilterDecision(255, 16, 64);
			} else {
				Log.e(tag, "命中正则表达式--白正则");
				return new FilterDecision(-1, 15, 32);
			}
		}

		// Listeners hear about the message only when the number is not normal; a normal number
		// ends the chain as a pass.
		if (notifyStranger(phone, content)) {
			Log.e(tag, "用号码直接放行");
			return new FilterDecision(-1, 3, 8);
		}
		//白关键字
		if (containsWhiteKeyword(content, pinyinContent)) {
			Log.e(tag, "包含白关键字，直接放行");
			return new FilterDecision(-1, 5, 128);
		}
		// 短文本,放行
		if (isShortText(pinyinContent, simid)) {
			Log.e(tag, "不满足长度直接放行");
			return new FilterDecision(-1, 9, 0);
		}
		// 计算黑白关键词的权重
		Log.e(tag, "判断一下命中了多少个预置的关键词");
		// Lowercasing lines the text up with KeywordStore2, whose entry map is keyed by lowercased
		// keywords.
		return scoreKeywords(content.toLowerCase(), pinyinContent.toLowerCase());
	}

	// 非正常号码通知监听者; return true,直接放行
	private boolean notifyStranger(String phone, String content) {
		boolean effectivePhoneNumber = getContactStore().isNormal(phone);
		if (!effectivePhoneNumber) {
			for (IncomingSmsListener listener : hitListeners) {
				listener.onHit(phone, content);
			}
		}
		return effectivePhoneNumber;
	}

	private boolean containsBlackKeyword(String content, String pinyinContent) {
		return containsAnyKeyword(content, pinyinContent, getKeywordStore()
				.getBlackKeywords());
	}

	//不含中文的直接放行
	public static boolean hasNoChinese(String content){
		// An empty string has nothing to test and counts as having no Chinese, so it passes.
		for(char c: content.toCharArray()){
			if(CharClassifier.classify(c) == CharType.CHINESE){
				return false;
			}
		}
		return true;
	}
	
	private boolean containsWhiteKeyword(String content, String pinyinContent) {
		return containsAnyKeyword(content, pinyinContent, getKeywordStore()
				.getWhiteKeywords());
	}

	private boolean containsAnyKeyword(String content, String pinyinContent,
			Collection<String> keywords) {
		if (keywords != null && keywords.size() > 0) {
			for (String keyword : keywords) {
				// Blank keywords are skipped, since an empty string is contained in every text; a
				// hit in either content or pinyinContent is enough.
				if (!keyword.trim().equals("")
						&& (content.contains(keyword.trim()) || pinyinContent
								.contains(keyword.trim())))
					return true;
			}
		}
		return false;
	}

	// 不满足短信长度
	private boolean isShortText(String content, int simid) {
		// Called with pinyinContent, so fewer than 15 characters of it passes the message; simid
		// does not affect the result.
		return content.length() < 15;
	}

	private FilterDecision scoreKeywords(String content, String pinyinContent) {
		SparseIntArray cateAndWeight = TextNormalizer
				.scoreKeywords(new String[] { content, pinyinContent }, true);
		Log.e(tag, "cateAndWeight: " + cateAndWeight.toString());
		Pair<Integer, Integer> resultPair = pickCategoryAndWeight(cateAndWeight);
		Log.e(tag, "maxWeight: " + resultPair.second);
		return new FilterDecision(resultPair.second, resultPair.first, 0);
	}

	private Pair<Integer, Integer> pickCategoryAndWeight(
			SparseIntArray cateAndWeight) {
		int length = cateAndWeight.size();
		// Categories 1 to 5 and negatives count as white, above 5 as black, and key 0 keeps its
		// own maximum that is added to the white side.
		int maxBlackWeight = 0, maxWhiteWeight = 0, maxKeyZeroWeight = 0;
		for (int i = 0; i < length; i++) {
			if (cateAndWeight.keyAt(i) == 0) {
				if (maxKeyZeroWeight < cateAndWeight.get(i)) {
					maxKeyZeroWeight = cateAndWeight.get(i);
				}
			} else if (cateAndWeight.keyAt(i) > 5) {
				if (maxBlackWeight < cateAndWeight.get(cateAndWeight.keyAt(i))) {
					maxBlackWeight = cateAndWeight.get(cateAndWeight.keyAt(i));
				}
			} else if (maxWhiteWeight < cateAndWeight.get(cateAndWeight.keyAt(i))) {
				maxWhiteWeight = cateAndWeight.get(cateAndWeight.keyAt(i));
			}
		}
		// Example: a white maximum of 70 plus a key-0 maximum of 40 gives 110, over 100, so
		// category 6 with weight 110 is returned whatever the switch says.
		int allWhiteWeight = maxWhiteWeight + maxKeyZeroWeight;
		if (allWhiteWeight > 100) {
			return new Pair(6, allWhiteWeight);
		}
		// With the switch on, category 20 carries the highest black weight even when it is 0; with
		// it off, category 6 carries the white sum.
		if (isBlockSwitchOn()) {
			return new Pair(20, maxBlackWeight);
		} else {
			return new Pair(6, allWhiteWeight);
		}
	}

	private boolean isBlockSwitchOn() {
		// Defaults to true when the key is not stored.
		return ServiceLocator.getInstance().getService(KeyValueStore.class).getBoolean(
				"smsreceiver_block_switch_ex", true);
	}
}
