/*
 * Turns phone-number lookups and cached caller data into display labels, and formats call times,
 * dates and durations. A lazily created singleton holds the CallInfoCache taken from
 * ServiceLocator. queryCallInfo looks up carrier data and hands it to buildCallInfo, which checks
 * the cache through findCallerInfo and fills a NumberTagInfo according to the CallerInfo subtype
 * it finds. The remaining helpers are stateless text formatters plus a blacklist check.
 */
package com.evrovan.valdatra.app.callrecord;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;

import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.model.BusinessCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CallNameInfo;
import com.evrovan.valdatra.framework.telephony.model.CallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CountCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.NameOnlyInfo;
import com.evrovan.valdatra.framework.telephony.model.SimpleCallerInfo;

public final class CallRecordFormatter {
	private static volatile CallRecordFormatter instance;
	private CallInfoCache callStore;

	private CallRecordFormatter() {
		callStore = ServiceLocator.getInstance().get(
				CallInfoCache.class);
	}

	/**
	 * Creates the single instance on first call, which fetches CallInfoCache once; later calls
	 * return that instance.
	 */
	public static CallRecordFormatter getInstance() {
		if (instance == null) {
			instance = new CallRecordFormatter();
		}
		return instance;
	}

	/**
	 * 400 and 800 prefixes get fixed labels. Otherwise carrier types 3 and 4 use the region and
	 * other types use the city. If the label is still empty and callVisible is false, 7-
	 * or 8-digit numbers become "本地号码" and others "未知号码". With callVisible true it stays empty.
	 */
	private String buildLabel(PhoneNumberInfo carrier, boolean callVisible) {
		String label = "";
		String number = carrier.getNumber();
		if (number.startsWith("400")) {
			label = "400号码";
		} else if (number.startsWith("800")) {
			label = "800号码";
		} else {
			if (carrier != null) {
				if (carrier.getType() == 3
						|| carrier.getType() == 4) {
					label = carrier.getRegion();
				} else {
					label = carrier.getCity();
				}
			}
			if (TextUtils.isEmpty(label)) {
				if (!callVisible) {
					int length = number.length();
					if (length == 7 || length == 8) {
						label = "本地号码";
					} else {
						label = "未知号码";
					}
				} else {
					label = "";
				}
			}
		}
		return label;
	}

	public NumberTagInfo queryCallInfo(String number, boolean callVisible) {
		PhoneNumberInfo carrier = PhoneCallHelper2.getTelephonyService()
				.lookupByNumber(number);
		return buildCallInfo(carrier, callVisible);
	}

	public NumberTagInfo buildCallInfo(PhoneNumberInfo carrier,
			boolean callVisible) {
		NumberTagInfo info = new NumberTagInfo();
		// With callVisible the cache is skipped and only the carrier label is used, which stays
		// empty when the carrier data has no region or city.
		if (callVisible) {
			info.number = buildLabel(carrier, callVisible);
			info.isVerified = true;
			return info;
		}
		CallerInfo callerInfo = findCallerInfo(carrier);
		if (callerInfo == null) {
			info.number = buildLabel(carrier, callVisible);
			info.isVerified = true;
			return info;
		}
		CallNameInfo name = callerInfo.getContact();
		// location and carrier take the contact's text and URL, or empty strings when the caller
		// info has no contact.
		info.location = name == null ? "" : name.getText();
		info.carrier = name == null ? "" : name.getUrl();
		// Name-only info is shown as a marked entry, with the carrier label as its tag and a fixed
		// warning text as its number line.
		if (callerInfo instanceof NameOnlyInfo) {
			info.isSales = true;
			info.tagName = buildLabel(carrier, callVisible);
			info.number = "如非国外亲友来电，请谨防诈骗";
		} else {
			String tag = callerInfo.toString();
			if (!TextUtils.isEmpty(tag)) {
				info.isSales = false;
				if (callerInfo instanceof CountCallerInfo) {
					CountCallerInfo count = (CountCallerInfo) callerInfo;
					info.isSales = true;
					info.isFlagged = count.isEnabled();
					info.hasTag = count.isVoiceMarked();
					// Example: not enabled with 12 marks gives "12人标记"; enabled and voice-marked
					// gives an empty tag; enabled without a voice mark gives "被你标记".
					info.tagName = (!count.isEnabled()) ? String.format(
							"%s人标记", count.getMarkCount())
							: (count.isVoiceMarked() ? "" : "被你标记");
					info.number = count.isVoiceMarked() ? "已语音标记" : count
							.getMarkLabel();
				} else if (callerInfo instanceof BusinessCallerInfo) {
					String alias = ((BusinessCallerInfo) callerInfo).getAlias();
					info.isSpam = true;
					if (TextUtils.isEmpty(alias)) {
						info.number = tag;
					} else {
						String region = ((BusinessCallerInfo) callerInfo)
								.getRegion();
						if (TextUtils.isEmpty(region)) {
							region = "";
						}
						// A blank region still keeps the separating space, so alias "A" gives "A
						// ".
						info.number = String.format("%s %s", alias, region);
					}
				} else if (callerInfo instanceof SimpleCallerInfo) {
					info.number = buildLabel(carrier, callVisible);
					info.isVerified = true;
				} else {
					info.number = tag;
				}
			} else if (callerInfo instanceof CallerInfo) {
				info.number = buildLabel(carrier, callVisible);
				info.isVerified = true;
			}
		}
		return info;
	}

	public CallerInfo findCallerInfo(PhoneNumberInfo carrier) {
		// Looks up with handle 0L; the pair's first element is the caller info, and no pair gives
		// null.
		Pair entry = callStore.findPairByHandle(carrier, 0L);
		return entry == null ? null : (CallerInfo) entry.first;
	}

	public String formatTime(long baseTime, long time) {
		return new TimeFormatter(baseTime).formatRelative(time);
	}

	public String formatDate(long date) {
		String formatter = "M月d日 HH:mm";

		if (DateUtils.isToday(date)) {
			formatter = "今天 HH:mm";
		} else if (DateUtils.isToday(date + DateUtils.DAY_IN_MILLIS)) {
			formatter = "昨天 HH:mm";
		}

		return TimeFormatter.format(date, formatter);
	}

	public String formatDuration(long duration) {
		// Duration is in seconds and minutes are truncated: 125 gives "通话2分钟", while exactly 60
		// stays in seconds as "通话60秒".
		if (duration > 60) {
			long mins = duration / 60;
			return "通话" + mins + "分钟";
		} else {
			if (duration == 0) {
				return "未接通";
			}

			// Negative values show as 1 second.
			return "通话" + Math.max(1, duration) + "秒";
		}
	}

	public CharSequence styleText(String text, int colorId, Drawable icon) {
		CharSequence spanned = text;
		// A size factor of 1 leaves the size unchanged, so only the color span has an effect;
		// colorId is used directly as the color value.
		spanned = applySpans(text, 0, text.length(), 1, colorId, icon);
		return spanned;
	}

	private CharSequence applySpans(CharSequence text, int start, int length,
			float sizeFactor, int colorId, Drawable icon) {
		CharSequence spanned = text;
		// Empty text or a range outside the text returns the input unchanged.
		if (start < 0 || start >= text.length() || length <= 0) {
			return text;
		}

		SpannableString spannable = new SpannableString(text);
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(sizeFactor);

		spannable.setSpan(sizeSpan, start, start + length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorId);
		spannable.setSpan(colorSpan, start, start + length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanned = spannable;
		return spanned;
	}

	public boolean isSpamNumber(String number) {
		PhoneFilterApi filterApi = ServiceLocator
				.getInstance().get(PhoneFilterApi.class);
		PhoneNumberInfo info = PhoneCallHelper2.getTelephonyService()
				.lookupByNumber(number);
		// Being blocked under either type 2 or type 1 counts; a missing filter service gives
		// false.
		return filterApi != null
				&& (filterApi.isBlockedWithType(info, 2) || filterApi
						.isBlockedWithType(info, 1));
	}
}
