package com.sg.quaririo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evrovan.valdatra.app.util.PingbackService;
import com.lormetec.util.Logger2;
import com.lormetec.util.NetworkUtil2;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Helpers shared by the call assistant's screens. */
public class CommonUtils {
    private static final String TAG = "CommonUtils";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static boolean checkNetworkAvailable(Context context) {
        return NetworkUtil2.isNetworkAvailable(context);
    }

    /** The text in the green of the assistant's links. */
    public static SpannableString createGreenSpan(String text) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#1aad19")), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** Milliseconds as minutes and seconds, e.g. 65000 gives "01:05". */
    public static String formatDuration(int ms) {
        int seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A server time ("yyyy-MM-dd HH:mm:ss") without its seconds; text in another form is shown as it is. */
    public static String formatMessageTime(String time) {
        long ms = parseDateTime(time);
        return ms == 0 ? (time == null ? "" : time) : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(ms));
    }

    /** The server's "yyyy-MM-dd HH:mm:ss" as milliseconds; 0 when it is empty or in another form. */
    public static long parseDateTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static File getCacheFile(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    /** The label of an address type: home, company or school; "" for any other. */
    public static String getLocationLabel(String addressType) {
        if ("home".equals(addressType)) {
            return "家";
        } else if ("company".equals(addressType)) {
            return "公司";
        } else if ("school".equals(addressType)) {
            return "学校";
        }
        return "";
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** True when every character is a Chinese (CJK) character. */
    public static boolean isChinese(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.charAt(i)) != Character.UnicodeScript.HAN) {
                return false;
            }
        }
        return true;
    }

    public static void registerEventBus(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregisterEventBus(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /**
     * A usage event with its fields ("key=value" pairs), sent at once with the app's pingbacks;
     * type 1 is a click, 2 a page view.
     */
    public static void sendPingback(String data, int type, Context context) {
        Logger2.log(TAG, Logger2.enabled ? "pingback type = " + type + ", data = " + data : "");
        PingbackService.getInst().oneWaySendPingBack(data);
    }

    /** A usage event of the given key, counted with the app's pingbacks. */
    public static void sendPingbackFlagged(String key, int type, Context context) {
        Logger2.log(TAG, Logger2.enabled ? "pingback type = " + type + ", key = " + key : "");
        PingbackService.getInst().increamentPingBackCount(key);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
