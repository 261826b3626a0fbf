/*
 * Static helpers for phone numbers, time windows and device state. The two matchers first try
 * PhoneNumberUtils.compare over the list and fall back to Rulai.isSuffixMatch; they differ in
 * which TelNode flags qualify and in how they treat a null list. Other helpers drop a +86 or 86
 * prefix and separators, test string formats, map type codes to display labels, and query audio,
 * call, task and default-SMS state.
 */
package com.dramelix.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.dramelix.SmsHelper;
import com.dramelix.bean.TelNode;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class PhoneUtils {
    private static final String[] slots;

    static {
        slots = new String[3];
    }

    /**
     * Returns the first valid, non-hidden node that PhoneNumberUtils.compare accepts, scanning in
     * list order. Only if none is found does it scan again with the suffix matcher. tels must not
     * be null.
     */
    public static TelNode findBestMatch(String phoneNum, List<TelNode> tels) {
        TelNode result = findPhoneUtilsMatch(phoneNum, tels);
        return result == null ? findRulaiMatch(phoneNum, tels) : result;
    }

    /**
     * Accepts any node with isEnabled set instead of the valid and non-hidden pair, and returns
     * null for a null or empty list.
     */
    public static TelNode findFallbackMatch(String phoneNum, List<TelNode> tels) {
        TelNode result = findPhoneUtilsMatchFlagged(phoneNum, tels);
        return result == null ? findRulaiMatchFlagged(phoneNum, tels) : result;
    }

    private static TelNode findRulaiMatch(String phoneNum, List<TelNode> tels) {
        for (TelNode t : tels) {
            if (t.isValid() && !t.isHidden() && Rulai.isSuffixMatch(phoneNum, t.number)) {
                return t;
            }
        }
        return null;
    }

    private static TelNode findRulaiMatchFlagged(String phoneNum, List<TelNode> tels) {
        if (tels == null || tels.size() == 0) {
            return null;
        }
        for (TelNode t : tels) {
            if (t.isEnabled() && Rulai.isSuffixMatch(phoneNum, t.number)) {
                return t;
            }
        }
        return null;
    }

    private static TelNode findPhoneUtilsMatch(String phoneNum, List<TelNode> tels) {
        for (TelNode t : tels) {
            if (t.isValid() && !t.isHidden() && PhoneNumberUtils.compare(phoneNum, t.number)) {
                return t;
            }
        }
        return null;
    }

    private static TelNode findPhoneUtilsMatchFlagged(String phoneNum, List<TelNode> tels) {
        if (tels == null || tels.size() == 0) {
            return null;
        }
        for (TelNode t : tels) {
            if (t.isEnabled() && PhoneNumberUtils.compare(phoneNum, t.number)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Removes three characters after "+86" or two after "86", so "+8613800138000" and
     * "8613800138000" both become "13800138000". phone must not be null.
     */
    public static String stripCountryCode(String phone) {
        if (phone.startsWith("+86")) {
            return phone.substring(3);
        }
        if (phone.startsWith("86")) {
            return phone.substring(2);
        }
        return phone;
    }

    /**
     * Null or empty input is returned unchanged. Otherwise one prefix is dropped, then spaces and
     * dashes: "+86 138-0013-8000" becomes " 138-0013-8000" and then "13800138000".
     */
    public static String normalizeNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            if (number.startsWith("+86")) {
                number = number.substring(3);
            } else if (number.startsWith("86")) {
                number = number.substring(2);
            }
            number = number.replace(" ", "").replace("-", "");
        }
        return number;
    }

    /**
     * j counts the characters kept, so "138 0013-8000" keeps 11 and yields "13800138000". No
     * prefix is removed here.
     */
    public static String stripSeparators(String number) {
        if (!TextUtils.isEmpty(number)) {
            char[] oldChars = number.toCharArray();
            char[] newChar = new char[oldChars.length];
            int j = 0;
            for (int i = 0; i < oldChars.length; i++) {
                if (!(oldChars[i] == ' ' || oldChars[i] == '-')) {
                    newChar[j] = oldChars[i];
                    j++;
                }
            }
            number = new String(newChar, 0, j);
        }
        return number;
    }

    /**
     * Appends YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND with no padding or
     * separators. MONTH is zero-based, so the length of the result varies.
     */
    public static String currentTimestamp() {
        Calendar date = Calendar.getInstance();
        StringBuilder buffer = new StringBuilder();
        buffer.append(date.get(1))
                .append(date.get(2))
                .append(date.get(5))
                .append(date.get(11))
                .append(date.get(12))
                .append(date.get(13));
        return buffer.toString();
    }

    public static boolean isValidPhoneFormat(String keyNum) {
        // The leading "[+86|86]?" is a character class that matches at most one of '+', '8', '6'
        // or '|'. It is followed by up to four digit runs, each optionally separated by '-', '|'
        // or whitespace, and matches() requires the whole string, so "138-0013-8000" and the empty
        // string both pass.
        return Pattern.compile("^[+86|86]?\\d*[-|\\s]?\\d*[-|\\s]?\\d*[-|\\s]?\\d*").matcher(keyNum).matches();
    }

    public static boolean isAllDigits(String keyNum) {
        // Needs at least one character, all ASCII digits, so an empty string gives false.
        return keyNum.matches("[0-9]+");
    }

    public static boolean isAllChinese(String keyNum) {
        // Needs at least one character, all in U+4E00 to U+9FA5.
        return keyNum.matches("[\\u4e00-\\u9fa5]+");
    }

    public static boolean isOwnAppOnTop(Context context) {
        // getRunningTasks(1) gives at most one task, and none (only the app's own are listed) while
        // the app has no task.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos == null || runningTaskInfos.isEmpty() || runningTaskInfos.get(0).topActivity == null) {
            return false;
        }
        // True only when the top activity of the first listed task belongs to this app's package.
        String currentActivity = runningTaskInfos.get(0).topActivity.getPackageName();
        String myPackageName = context.getPackageName();
        if (TextUtils.isEmpty(currentActivity) || !currentActivity.equals(myPackageName)) {
            return false;
        }
        return true;
    }

    /**
     * Code 0 returns the given label, or a fixed custom text when the label is null. Codes 1
     * through 20 each return a fixed text, and any other code keeps the initial default, which is
     * the same text as code 7.
     */
    public static String getCallTypeLabel(int type, String label) {
        String result = "其他";
        switch (type) {
            case 0:
                if (label == null) {
                    result = "自定义电话";
                    break;
                } else {
                    result = label;
                    break;
                }
            case 1:
                result = "家庭电话";
                break;
            case 2:
                result = "手机";
                break;
            case 3:
                result = "工作电话";
                break;
            case 4:
                result = "办公传真";
                break;
            case 5:
                result = "住宅传真";
                break;
            case 6:
                result = "寻呼机";
                break;
            case 7:
                result = "其他";
                break;
            case 8:
                result = "回拨电话";
                break;
            case 9:
                result = "车载电话";
                break;
            case 10:
                result = "公司总机";
                break;
            case 11:
                result = "ISDN";
                break;
            case 12:
                result = "总机";
                break;
            case 13:
                result = "其它传真";
                break;
            case 14:
                result = "无线装置";
                break;
            case 15:
                result = "电报";
                break;
            case 16:
                result = "TTY_TDD";
                break;
            case 17:
                result = "工作手机";
                break;
            case 18:
                result = "单位寻呼机";
                break;
            case 19:
                result = "助理";
                break;
            case 20:
                result = "彩信";
                break;
        }
        return result;
    }

    /**
     * True when less than millis ms have passed since time; a time in the future gives a negative
     * difference and so also returns true.
     */
    public static boolean isWithinDuration(long time, long millis) {
        return System.currentTimeMillis() - time < millis;
    }

    /**
     * The comparison is strict: with t1 = 1000, t2 = 31000 and an offset of 30000, the difference
     * of 30000 is not below the offset, so the result is false.
     */
    public static boolean isCloseTo(long t1, long t2, long offset) {
        return Math.abs(t1 - t2) < offset;
    }

    /**
     * The window is 30 seconds.
     */
    public static boolean isRecent(long t1, long t2) {
        return isCloseTo(t1, t2, 30000);
    }

    public static boolean isRingerSilenced() {
        // Volume 0 counts as silenced.
        int current = ((AudioManager) SmsHelper.getAppContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING);
        Logger2.error("SysUtils", "isSystemRingMutex current=" + current);
        return current == 0;
    }

    /**
     * Only RINGER_MODE_VIBRATE counts, so silent mode returns false.
     */
    public static boolean isVibrateMode() {
        int current = ((AudioManager) SmsHelper.getAppContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        Logger2.error("SysUtils", "isSystemVibrate current=" + current);
        return current == AudioManager.RINGER_MODE_VIBRATE;
    }

    @SuppressLint({"NewApi"})
    public static boolean isDefaultSmsApp() {
        try {
            String currentPackageName = ServiceLocator.getInstance().getContext().getPackageName();
            String defaultPackage = Telephony.Sms.getDefaultSmsPackage(SmsHelper.getAppContext());
            if (defaultPackage != null && defaultPackage.equals(currentPackageName)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Idle means no call is ringing, active or on hold.
     */
    public static boolean isPhoneIdle(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }
}
