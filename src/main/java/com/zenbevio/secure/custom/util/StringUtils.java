package com.zenbevio.secure.custom.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;

import java.util.Calendar;

/**
 * Text helpers of the pay screens: card numbers, valid dates, the bank's input flags, and the
 * device checks they need.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isDigits(String text) {
        return text != null && text.matches("[0-9]+");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager == null ? null : manager.getActiveNetworkInfo();
        return active != null && active.isConnected();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    /** The last four digits of a card number. */
    public static String getCardSuffix(String cardNo) {
        if (cardNo == null) {
            return "";
        }
        String digits = cardNo.replaceAll(" ", "");
        return digits.length() <= 4 ? digits : digits.substring(digits.length() - 4);
    }

    /** A card as its holder sees it in lists: its last four digits. */
    public static String getShortCardNo(String cardNo) {
        return getCardSuffix(cardNo);
    }

    /** All but the first six and last four digits hidden: 622202******1234. */
    public static String maskCardNo(String cardNo) {
        if (cardNo == null || cardNo.length() <= 10) {
            return cardNo;
        }
        StringBuilder masked = new StringBuilder(cardNo.substring(0, 6));
        for (int i = 6; i < cardNo.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(cardNo.substring(cardNo.length() - 4)).toString();
    }

    /** A mobile number with its middle four digits hidden: 138****8000. */
    public static String formatPhoneNumber(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** Text shown in an HTML line, with its markup characters escaped. */
    public static String formatText(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A goods name shortened to fit one line (at most 16 characters). */
    public static String formatGoodsName(String name) {
        String text = formatText(name);
        return text.length() > 16 ? text.substring(0, 15) + "…" : text;
    }

    /** Every occurrence of target in text replaced; text as it is when target is empty. */
    public static String replace(String text, String target, String replacement) {
        if (text == null || isEmpty(target)) {
            return text;
        }
        return text.replace(target, replacement);
    }

    /** bank_para holds one flag a character: the holder's name, CVV2, valid date, backup card. */
    private static boolean flag(String bankPara, int index, boolean byDefault) {
        if (bankPara == null || bankPara.length() <= index) {
            return byDefault;
        }
        return bankPara.charAt(index) == '1';
    }

    public static boolean isUserNameRequired(String bankPara, boolean byDefault) {
        return flag(bankPara, 0, byDefault);
    }

    public static boolean isCvv2Required(String bankPara, boolean byDefault) {
        return flag(bankPara, 1, byDefault);
    }

    public static boolean isValidDateRequired(String bankPara, boolean byDefault) {
        return flag(bankPara, 2, byDefault);
    }

    public static boolean isBackupCardSupported(String bankPara, boolean byDefault) {
        return flag(bankPara, 3, byDefault);
    }

    /** The year of a valid date typed as YYYYMM; this year when there is none. */
    public static int parseYear(String date, Calendar now) {
        if (date != null && date.length() == 6 && isDigits(date)) {
            return Integer.parseInt(date.substring(0, 4));
        }
        return now.get(Calendar.YEAR);
    }

    /** The month (0 to 11) of a valid date typed as YYYYMM; this month when there is none. */
    public static int parseMonth(String date, Calendar now) {
        if (date != null && date.length() == 6 && isDigits(date)) {
            return Integer.parseInt(date.substring(4, 6)) - 1;
        }
        return now.get(Calendar.MONTH);
    }

    /** A valid date typed as YYYYMM, as the pay server takes it: MMYY. */
    public static String formatValidDate(String date) {
        if (date == null || date.length() != 6 || !isDigits(date)) {
            return "";
        }
        return date.substring(4, 6) + date.substring(2, 4);
    }
}
