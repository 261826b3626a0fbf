/*
 * Derives a display name for a message sender, held on a TelNode, from three sources in turn: a
 * public-number lookup on the stripped address, recognition items already stored per address in
 * the SMS database, and recognition of the message body. Stored items carry a priority where a
 * lower value wins, with -1000000 marking a public number and 1000000 marking a sender left as its
 * number. getMaxPriority and isSavedItem read that stored list, and recognName writes a new item
 * back when the body has not been seen before. The remaining public methods either wrap the
 * ContentRecognHelper singleton or run ordered regular-expression rules over a body, each rule
 * tagged with its own priority.
 */
package com.dramelix.kernel;

import android.text.TextUtils;

import com.dramelix.bean.TelNode;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.util.PhoneUtils;
import com.dramelix.util.Logger2;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeopleRecognizer {

	public static final int ThresHold_Face = 100 * 1000;

	/**
	 * Eagerly created single instance; the private constructor keeps getInstance as the only way
	 * to reach it.
	 */
	private static final PeopleRecognizer THIS = new PeopleRecognizer();

	/**
	 * Exact-match words that processName refuses to accept as a name.
	 */
	private static final String[] mIgnoreList = { "谢谢", "温馨", "恭", "顺便" };
	private ContentRecognHelper mRecognLib = ContentRecognHelper.getInstance();

	private PeopleRecognizer() {
	}

	public static PeopleRecognizer getInstance() {
		return THIS;
	}

	public ContentRecognHelper getLib() {
		return mRecognLib;
	}

	private void initTxt() {

	}

	/**
	 * Resolves info.name, info.title and info.nameType in place. A public-number hit ends the call
	 * at once. Otherwise the stored items or body recognition pick a name, and the result is
	 * persisted so that recognInCache can later answer without recognizing again.
	 */
	public void recognName(TelNode info) {
		String address = info.getAddress();

		if (!TextUtils.isEmpty(address)) {
			// The same stripped address is used both for the stored-item lookup and for every save
			// in this method, so stored rows stay keyed consistently.
			address = PhoneUtils.stripCountryCode(address);

			String strName = PubNumRecognizer.getInstance().pubRecognize(
					address);

			if (strName != null) {
				info.name = strName;
				info.nameType = TelNode.NAME_TYPE_PUBLIC;
				// -1000000 marks a public number, 1000000 an unrecognized sender
				SmsDatabaseHelper.getDefaultInstance().saveRecogItem(info.threadId,
						address, strName, null, -1000000,
						info.body, info.date);
				return;
			}
		} else {
			// An empty address only sets the number as a provisional name. Processing continues,
			// so with a non-empty body the stored items are then looked up and saved under the
			// empty address.
			info.name = info.number;
			info.nameType = TelNode.NAME_TYPE_NUMBER;
		}

		// Without a body there is nothing to recognize or to match against stored bodies, so the
		// number stays the name and nothing is saved.
		if (TextUtils.isEmpty(info.body)) {
			info.name = info.number;
			info.nameType = TelNode.NAME_TYPE_NUMBER;
			return;
		}
		RecogItem recogItemBest = null;
		boolean bIsSavedItem = false;
		ArrayList<RecogItem> listRecogItem = SmsDatabaseHelper
				.getDefaultInstance().getRecogItems(address);

		if (listRecogItem != null) {
			recogItemBest = getMaxPriority(listRecogItem);
			// True when this exact body text was stored before. The stored best item is then
			// reused, and neither a new recognition nor a second save happens.
			bIsSavedItem = isSavedItem(listRecogItem, info.body);
		}

		if (!bIsSavedItem) {
			recogItemBest = txtRecognize(info);
		}

		// Contacts and groups with no recognized item keep whatever name they already had and
		// nothing is saved for them.
		if (recogItemBest == null && (info.isContact() || info.isGroup())) {
			// Do nothing.
		} else {
			// An item carrying the unrecognized sentinel, or one with no name, must not become the
			// display name, so it falls through to the number branch.
			if (recogItemBest != null && recogItemBest.mName != null
					&& recogItemBest.mPriority != 1000000) {
				info.name = recogItemBest.mName;
				info.title = recogItemBest.mTitle;
				info.nameType = TelNode.NAME_TYPE_RECOGNIZED;
			} else {
				info.name = info.number;
				info.nameType = TelNode.NAME_TYPE_NUMBER;
				// The sentinel item records that this body produced no name. A later recognInCache
				// call then shows the number instead of retrying.
				recogItemBest = new RecogItem();
				recogItemBest.mName = info.number;
				info.title = null;
				recogItemBest.mPriority = 1000000;
				recogItemBest.mBody = info.body;
			}

			if (!bIsSavedItem) {
				SmsDatabaseHelper.getDefaultInstance().saveRecogItem(info.threadId,
						address, recogItemBest.mName, recogItemBest.mTitle,
						recogItemBest.mPriority, info.body, info.date);
			}
		}
	}

	/**
	 * Read-only counterpart of recognName that consults only stored items and never saves. It
	 * returns whether the current body was already stored, so a caller can tell if recognName
	 * still has work to do.
	 */
	public boolean recognInCache(TelNode info) {

		RecogItem recogItemBest = null;
		boolean bIsSavedItem = false;
		String strName = PhoneUtils.stripCountryCode(info.getAddress());
		if (!TextUtils.isEmpty(strName)) {
			ArrayList<RecogItem> listRecogItem = SmsDatabaseHelper
					.getDefaultInstance().getRecogItems(strName);
			if (listRecogItem != null) {
				recogItemBest = getMaxPriority(listRecogItem);
				// The saved-body check is skipped for public-number items and for empty bodies, so
				// in those cases the method returns false even when a stored item exists.
				if (recogItemBest != null
						&& recogItemBest.mPriority != -1000000
						&& !TextUtils.isEmpty(info.body)) {
					bIsSavedItem = isSavedItem(listRecogItem, info.body);
				}
			}
		}

		if (recogItemBest != null
				&& recogItemBest.mPriority == -1000000) {
			info.name = recogItemBest.mName;
			info.nameType = TelNode.NAME_TYPE_PUBLIC;
		} else if (recogItemBest != null
				&& recogItemBest.mPriority != 1000000) {
			info.name = recogItemBest.mName;
			info.title = recogItemBest.mTitle;
			info.nameType = TelNode.NAME_TYPE_RECOGNIZED;
		} else {
			info.name = info.number;
			info.nameType = TelNode.NAME_TYPE_NUMBER;
		}

		return bIsSavedItem;
	}

	/**
	 * Returns the stored item with the lowest priority value, or null when the list is empty or
	 * holds only sentinel entries. For example, priorities [1000000, 30, 10] skip the first entry,
	 * take 30, then replace it with 10. A public item at -1000000 beats every other entry.
	 */
	private RecogItem getMaxPriority(ArrayList<RecogItem> listItem) {
		RecogItem ret = null;

		if (listItem == null || listItem.size() == 0) {
		} else {
			// A lower priority value wins; unrecognized entries never replace a found one
			for (RecogItem item : listItem) {
				if (ret == null && item.mPriority == 1000000) {
					continue;
				}
				// Because && binds tighter than ||, the first non-sentinel item is taken
				// unconditionally. After that, an item replaces the current one only if it is
				// non-null, not a sentinel, and strictly lower; on ties the earlier item is kept.
				if (ret == null
						|| item != null
						&& item.mPriority != 1000000
						&& item.mPriority < ret.mPriority) {
					ret = item;
				}
			}
		}

		return ret;
	}

	/**
	 * Compares bodies with equals, so any difference in whitespace or punctuation counts as a new
	 * message.
	 */
	private boolean isSavedItem(ArrayList<RecogItem> listItem, String strBody) {
		if (listItem == null || listItem.size() == 0) {
			return false;
		}

		for (RecogItem item : listItem) {
			if (item != null && item.mBody != null
					&& item.mBody.equals(strBody)) {
				return true;
			}
		}
		return false;
	}

	private RecogItem txtRecognize(TelNode info) {

		return null;
	}

	public int bodyRecognize(String strBody) {
		return mRecognLib.GetRecognCount(strBody);
	}

	public String bodyRecognizeFormat(String strBody) {
		return mRecognLib.GetRecognOutPut(strBody);
	}

	/**
	 * Returns null for a null name, for an exact ignore-list word, for an all-digit string, or for
	 * a single character that is not Chinese. Otherwise it strips hyphens, whitespace and both
	 * ASCII and fullwidth opening parentheses; closing parentheses are kept, so "A B-(" becomes
	 * "AB".
	 */
	private String processName(String name) {
		String ret = null;
		if (name == null) {
			return ret;
		}

		for (String strIgnore : mIgnoreList) {
			if (name.equals(strIgnore)) {
				return ret;
			}
		}
		// Precedence reads this as all-digits OR (length 1 AND not all Chinese), so a single
		// Chinese character is still accepted.
		if (PhoneUtils.isAllDigits(name) || name.length() == 1
				&& !PhoneUtils.isAllChinese(name)) {
		} else {
			ret = name.replaceAll("-|\\s|\\(|（", "");
		}

		return ret;
	}

	/**
	 * Removes one pair of matching outer brackets or quotes when something lies between them; a
	 * bare "[]" is returned unchanged. A closing 】 without a leading 【 cuts the text there, so
	 * "X】Y" gives "X".
	 */
	private String processProfix(String name) {
		String ret = null;
		if (name.startsWith("[") && name.endsWith("]") && name.length() > 2) {
			ret = name.substring(1, name.length() - 1);
		} else if (name.startsWith("【") && name.endsWith("】")
				&& name.length() > 2) {
			ret = name.substring(1, name.length() - 1);
		} else if (name.startsWith("(") && name.endsWith(")")
				&& name.length() > 2) {
			ret = name.substring(1, name.length() - 1);
		} else if (name.startsWith("\"") && name.endsWith("\"")
				&& name.length() > 2) {
			ret = name.substring(1, name.length() - 1);
		} else if (!name.startsWith("【") && name.contains("】")) {
			ret = name.substring(0, name.indexOf("】"));
		} else {
			ret = name;
		}

		return ret;
	}

	public String getLibVersion() {
		return mRecognLib.GetVesion();
	}

	/**
	 * Adapts the library's name result into a RecogItem and returns null when the library finds
	 * nothing. The title is copied only when it is non-empty, so an empty title stays null.
	 */
	public RecogItem extraNameInboxViaLib(String strBody) {
		RecogItem ret = null;
		ContentRecognHelper.NameRecogn nameR = mRecognLib.GetNameRecogn(strBody,
				0);
		if (nameR != null) {
			ret = new RecogItem();
			ret.mBody = strBody;
			ret.mName = nameR.strName;
			if (!TextUtils.isEmpty(nameR.strTitle)) {
				ret.mTitle = nameR.strTitle;
			}
			ret.mPriority = nameR.nPriority;
			ret.mRuleId = nameR.nRuleID;
		}
		return ret;
	}

	public RecogItem extraNameSentViaLib(String strBody) {
		RecogItem ret = null;
		// Identical to the inbox variant except that mode 1 is passed to the library instead of 0.
		ContentRecognHelper.NameRecogn nameR = mRecognLib.GetNameRecogn(strBody,
				1);
		if (nameR != null) {
			ret = new RecogItem();
			ret.mBody = strBody;
			ret.mName = nameR.strName;
			if (!TextUtils.isEmpty(nameR.strTitle)) {
				ret.mTitle = nameR.strTitle;
			}
			ret.mPriority = nameR.nPriority;
			ret.mRuleId = nameR.nRuleID;
		}
		return ret;
	}

	public ContentRecognHelper.BankRecogn getBankInfo(String strBody) {
		return mRecognLib.GetBankRecogn(strBody, 0);
	}

	public ContentRecognHelper.TrainRecogn getTrainInfo(String strBody) {
		return mRecognLib.GetTrainRecogn(strBody, 0);
	}

	public ContentRecognHelper.VCodeRecogn getVCodeInfo(String strBody) {
		return mRecognLib.GetVCodeRecogn(strBody, 0);
	}

	/**
	 * The library takes the time type before the time, the reverse of this method's parameter
	 * order. Any exception thrown by the library is reported as 0.
	 */
	public int getHolidayInfo(String strAddress, long nTime, int nTimeType) {
		try {
			return mRecognLib.GetHoliday(strAddress, nTimeType, nTime);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Tries the rules in a fixed order and returns the first hit, with priorities rising by 10
	 * from 10 to 190 so that earlier rules win in getMaxPriority. It returns null for a null body,
	 * a body shorter than 2 characters, or a body where no rule matches; no item set here has
	 * mBody filled in.
	 */
	public static RecogItem extraNameInbox(String strBody) {
		RecogItem item = null;

		if (strBody == null || strBody.length() < 2) {
			return item;
		}

		Pattern pattern = Pattern
				.compile("(\\【|\\[|〖)([\\u4e00-\\u9fa5a-zA-z0-9]{2,10})(〗|\\]|\\】)");
		Matcher matcher = pattern.matcher(strBody);

		String bodyName = null;
		// Every bracketed match is scanned and the last one found wins, so "【A1】…【B2】" yields
		// "B2".
		while (matcher.find()) {
			if (matcher.groupCount() > 1) {
				bodyName = matcher.group(2);
			}
		}
		if (bodyName != null && bodyName.length() > 0) {
			item = new RecogItem();
			item.mPriority = 10;
			item.mName = bodyName;
			return item;
		}

		// MULTILINE makes $ match at every line end, so a dash or tilde sign-off at the end of any
		// line qualifies, not only at the end of the body.
		pattern = Pattern
				.compile("(-{1,3}|~|～|—)([\\u4e00-\\u9fa5a-zA-z]{1,3})($)",
						Pattern.MULTILINE);
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 1) {
			bodyName = matcher.group(2);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 20;
				item.mName = bodyName;
				return item;
			}
		}

		pattern = Pattern.compile(
				"我(是|叫)([\\u4e00-\\u9fa5a-zA-z0-9]{1,16})(,|，|\\.|。)",
				Pattern.MULTILINE);
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 1) {
			bodyName = matcher.group(2);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 30;
				item.mName = bodyName;
				return item;
			}
		}

		pattern = Pattern.compile(
				"(,|，|\\.|。|!|！|～|~|^)([\\u4e00-\\u9fa5a-zA-z]{1,5})(祝您|祝你|恭祝)",
				Pattern.MULTILINE);
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 1) {
			bodyName = matcher.group(2);
			// matches() tests the whole captured string, so only captures exactly equal to one of
			// these words are rejected.
			if (bodyName.length() > 0
					&& !(bodyName.matches("顺便|短信|送上|恭"))) {
				item = new RecogItem();
				item.mPriority = 40;
				item.mName = bodyName;
				return item;
			}
		}

		pattern = Pattern.compile("^([\\u4e00-\\u9fa5a-zA-z]{1,5})(给您拜年|给你拜年)",
				Pattern.MULTILINE);
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 0) {
			bodyName = matcher.group(1);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 50;
				item.mName = bodyName;
				return item;
			}
		}

		pattern = Pattern.compile(
				"(^|,|，|\\.|。|!|！)([\\u4e00-\\u9fa5a-zA-z]{1,5})(携家人)",
				Pattern.MULTILINE);
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 1) {
			bodyName = matcher.group(2);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 60;
				item.mName = bodyName;
				return item;
			}
		}

		pattern = Pattern.compile(
				"(，|,|。|\\.|!|！)([\\u4e00-\\u9fa5a-zA-z]{2,5})(敬上|贺上)",
				Pattern.MULTILINE);
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 1) {
			bodyName = matcher.group(2);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 70;
				item.mName = bodyName;
				return item;
			}
		}

		pattern = Pattern.compile(
				"^([\\u4e00-\\u9fa5a-zA-z]{2,10})(温馨提示|提示)",
				Pattern.MULTILINE);
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 0) {
			bodyName = matcher.group(1);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 80;
				item.mName = bodyName;
				return item;
			}
		}

		pattern = Pattern.compile("^([\\u4e00-\\u9fa5a-zA-z0-9]{1,10})(:|：)祝",
				Pattern.MULTILINE);
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 0) {
			bodyName = matcher.group(1);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 90;
				item.mName = bodyName;
				return item;
			}
		}

		pattern = Pattern.compile(
				"致电([\\u4e00-\\u9fa5a-zA-z]{2,10})(，|,|。|\\.|!|！|$)",
				Pattern.MULTILINE);
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 0) {
			bodyName = matcher.group(1);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 100;
				item.mName = bodyName;
				return item;
			}
		}

		// Unlike the neighbouring rules this pattern is compiled without MULTILINE, which does not
		// change its result because it has no anchors.
		pattern = Pattern.compile("(，|,|。|\\.|!|！)([\\u4e00-\\u9fa5a-zA-z]{1,6})(给您拜年|给你拜年)");
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 1) {
			bodyName = matcher.group(2);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 110;
				item.mName = bodyName;
				return item;
			}
		}
		// Priority jumps from 110 to 130 here; 120 is the value assigned by extraNameSent.
		pattern = Pattern.compile("(，|,|。|\\?|？|!|！)([\\u4e00-\\u9fa5a-zA-z]{1,3})$",
				Pattern.MULTILINE);
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 1) {
			bodyName = matcher.group(2);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 130;
				item.mName = bodyName;
				return item;
			}
		}
		pattern = Pattern.compile("(\\(|（)([\\u4e00-\\u9fa5]{1,10})(）|\\))");
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 1) {
			bodyName = matcher.group(2);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 140;
				item.mName = bodyName;
				return item;
			}
		}
		pattern = Pattern.compile(
				"(^)([\\u4e00-\\u9fa5a-zA-Z]{1,5})(的手机号更新)",
				Pattern.MULTILINE);
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 1) {
			bodyName = matcher.group(2);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 150;
				item.mName = bodyName;
				return item;
			}
		}
		pattern = Pattern.compile(
				"(^|，|,|。|\\.|!|！)([\\u4e00-\\u9fa5a-zA-Z]{1,10})新号(，)(\\d{11})",
				Pattern.MULTILINE);
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 1) {
			bodyName = matcher.group(2);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 160;
				item.mName = bodyName;
				return item;
			}
		}
		pattern = Pattern.compile(
				"(^|，|,|。|\\.|!|！)([\\u4e00-\\u9fa5a-zA-Z]{1,6})(:|：)(\\d{4,6})",
				Pattern.MULTILINE);
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 1) {
			bodyName = matcher.group(2);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 170;
				item.mName = bodyName;
				return item;
			}
		}
		// The empty alternative makes the colon optional. The trailing group requires end of line
		// or a non-CJK character, so in "contact-word: three CJK characters then digits" the
		// capture is exactly those three characters.
		pattern = Pattern.compile(
				"(联系|联系人)(|:|：)([\\u4e00-\\u9fa5a-zA-Z]{2,10})($|[^\\u4e00-\\u9fa5])",
				Pattern.MULTILINE);
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 2) {
			bodyName = matcher.group(3);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 180;
				item.mName = bodyName;
				return item;
			}
		}

		// The captured group includes the fixed suffix, so the name is the two leading CJK
		// characters plus that suffix.
		pattern = Pattern
				.compile("([\\u4e00-\\u9fa5]{2}移动|[\\u4e00-\\u9fa5]{2}联通|[\\u4e00-\\u9fa5]{2}电信)",
						Pattern.MULTILINE);
		matcher = pattern.matcher(strBody);
		if (matcher.find() && matcher.groupCount() > 0) {
			bodyName = matcher.group(1);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 190;
				item.mName = bodyName;
				return item;
			}
		}

		return item;
	}

	/**
	 * Logs the body, then applies a single rule that takes CJK text at the start of a line before
	 * a greeting word, with priority 120. It returns null when the body is short or the rule does
	 * not match.
	 */
	public static RecogItem extraNameSent(String strBody) {
		RecogItem item = null;

		if (strBody == null || strBody.length() < 2) {
			return item;
		}

		Logger2.info("extraNameSent", "样本:" + strBody);
		Pattern pattern = Pattern.compile("^([\\u4e00-\\u9fa5]{1,10})(你好|您好)",
				Pattern.MULTILINE);
		Matcher matcher = pattern.matcher(strBody);

		String bodyName = null;
		if (matcher.find() && matcher.groupCount() > 0) {
			bodyName = matcher.group(1);
			if (bodyName.length() > 0) {
				item = new RecogItem();
				item.mPriority = 120;
				item.mName = bodyName;
				return item;
			}
		}
		return item;
	}

	/**
	 * Mutable record of one recognition result, shared by the regex rules, the library adapters
	 * and the database calls; mPriority decides ranking in getMaxPriority.
	 */
	static public class RecogItem {
		public String mBody;
		public String mName;
		public String mTitle;
		public int mPriority;
		public int mRuleId;
		public long mData;

		public RecogItem() {
			mName = null;
			mTitle = null;
			// A default of -1 would rank below every regex priority and win over all of them in
			// getMaxPriority unless it is overwritten.
			mPriority = -1;
			mRuleId = -1;
			mData = 0;
		}
	}

	/**
	 * Runs txtRecognize over a fixed set of sample bodies on one reused TelNode, switching msgType
	 * to 2 for a single sample and back to 1 after it.
	 */
	public void testing() {
		TelNode info = new TelNode();
		info.number = "123456789";
		info.body = "周明的手机号更新为13800000001，顺便祝您身体健康";
		txtRecognize(info);
		info.body = "我是涛，拼搏成为一种爱好，成功就会朝你招手；努力成为一种乐趣，辉煌就在你脚下；真诚成为一种习惯，朋友就在你身边；愿你拼搏、真诚，快乐幸福一辈子～阿狸";
		txtRecognize(info);
		info.body = "感谢您的评价！北京移动将一如既往的努力，为您提供“10分”满意的服务！如有其他意见建议可直接回复。";
		txtRecognize(info);
		info.body = "如工程款，材料款，劳务，广告，咨询，会议， 住宿等等  验后付款， 联系人：赵经理13800000002";
		txtRecognize(info);
		info.body = "连我激活码：9584，请在30分钟内完成输入。连我欢迎您的加入！";
		txtRecognize(info);
		info.body = "郑军西安新号，13800000003，欢迎骚扰";
		txtRecognize(info);
		info.body = "周明的手机号更新为13800000001，顺便身体健康";
		txtRecognize(info);
		info.body = "那事，按上次约定，咱们3月差不多要开发出来，开始跟他们内部测试了。所以想问问你情况，看看我怎么应对那边（吴蕾）";
		txtRecognize(info);
		info.body = "祝何博士新年快乐！孙志平";
		txtRecognize(info);
		info.body = "林静你好，早上你在公司吧，我一小时左右到";
		info.msgType = 2;
		txtRecognize(info);
		info.msgType = 1;
		info.body = "除夕到，小红帽给您拜年了：祝您在新的一年里事业突飞猛进，健康固若金汤。新年快乐，万事如意！";
		txtRecognize(info);
		info.body = "感谢致电诚友情家政服务中心！我们为您提供月嫂、月儿嫂、家政陪护服务员、钟点工等服务，你有所需、我有所助。地址:海淀区双榆树东里10号楼1层";
		txtRecognize(info);
		info.body = "百强国际家具许丽华:祝端午节快乐！身体健康！事事如意！";
		txtRecognize(info);
		info.body = "市交通安全应急指挥部提示您：市气象局发布暴雪蓝色预警，降雪持续到今天下午并有大雾，正逢周五晚高峰，请各单位错峰下班，尽量选择公共交通出行。";
		txtRecognize(info);
		info.body = "领导，没有忘记去年您对我的支持与鼓励，怀着一颗感恩的心，祝愿您新的一年身体健康事事顺心！新的一年我会继续努力，不辜负您的期望，冯国栋敬上";
		txtRecognize(info);
		info.body = "在蛇年到来之际，黄海携家人，祝您春节愉快，身体健康，万事顺意，阖家幸福！";
		txtRecognize(info);
		info.body = "小萌萌给您拜年了：祝您在新的一年里事业突飞猛进，健康固若金汤。新年快乐，万事如意！";
		txtRecognize(info);
		info.body = "龙年就要到啦～秋月祝您及全家在新的一年里身体健康，事事顺心，大吉大利！";
		txtRecognize(info);
		info.body = "我是法务邓远航，请问一下韩梅的电话，多谢多谢";
		txtRecognize(info);
		info.body = "曹亮同学我先撤了，回科技大厦还有事，明天上午有时间可以再约你--兰芳";
		txtRecognize(info);
	}
}
