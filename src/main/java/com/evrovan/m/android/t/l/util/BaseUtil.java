/*
 * Static helpers that report failure as null, -1 or a skipped step rather than an exception: blank
 * checks, guarded JSON puts, looper threads, MAC string and long conversion, UTF-8 bytes, a device
 * id, reflective lookups and string joining. They share no state except the compiled MAC pattern.
 */
package com.evrovan.m.android.t.l.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一些常用静态函数的封装类。 这些插件常用转换并不复杂，这里只需一些尽可能非异常抛出的实现即可。
 * 
 */
public class BaseUtil {
	private static Pattern macPattern = Pattern.compile("^([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2})$");

	public static long now() {
		return System.currentTimeMillis();
	}

	/**
	 * 判断字符串是否为null、空串或仅含空白字符。
	 */
	public static boolean isEmpty(String str) {
		// The regex branch catches strings made only of whitespace, such as "  \t"; one other
		// character makes the string non-empty.
		return (str == null || "".equals(str) || str.matches("\\s+"));
	}

	public static void optPut(JSONObject obj, String name, Object o) {
		// A null value is skipped, and a JSONException from put is dropped so callers need no try
		// block.
		if (o != null)
			try {
				obj.put(name, o);
			} catch (JSONException e) {
			}
	}

	/*
	 * 创建一个带Looper的线程，并返回绑定该线程的Handler。
	 */
	public static Handler newLoopHandler() {
		return newLoopHandler("Looper Thread", Process.THREAD_PRIORITY_DEFAULT);
	}

	public static Handler newLoopHandler(String threadName, int threadPriority) {
		HandlerThread ht;
		ht = new HandlerThread(threadName, threadPriority);
		// The thread has to be started before getLooper, which waits until the thread's looper
		// exists; the Handler then runs its messages on that thread until closeLoopHandler quits
		// the looper.
		ht.start();
		return new Handler(ht.getLooper());
	}

	public static void closeLoopHandler(Handler handler) {
		if (handler != null && handler.getLooper() != null) {
			handler.getLooper().quit();
		}
	}

	/**
	 * 将一个WIFI MAC地址字符串提取为long。 如果失败，直接返回-1。
	 */
	public static long mac2Long(String ssid) {
		if (ssid != null) {
			Matcher mth = macPattern.matcher(ssid);
			if (mth.matches()) {
				return Long.parseLong(mth.group(1) + mth.group(2) + mth.group(3) + mth.group(4) + mth.group(5) + mth.group(6), 16);
			}
		}
		return -1;
	}

	/**
	 * 将一个long格式的MAC地址转换为普通的MAC地址。格式如: aa:bb:cc:dd:ee:ff
	 */
	public static String long2Mac(long mac) {
		// Setting bit 48 forces exactly 13 hex digits, and deleting the leading 1 leaves 12
		// zero-padded digits; colons go in from the right so each insertion leaves the lower
		// positions unchanged. For 266: 100000000010a becomes 00000000010a and then
		// 00:00:00:00:01:0a, in lower case; -1 gives null.
		return mac == -1 ? null : new StringBuilder(Long.toHexString(0x1000000000000L | 0xFFFFFFFFFFFFL & mac)).deleteCharAt(0).insert(10, ':').insert(8, ':').insert(6, ':').insert(4, ':').insert(2,':').toString();
	}

	/**
	 * 返回字符串的UTF8字节流。当转换失败或字符串异常时，返回null. 该函数是getBytes("UTF8")的异常处理版本。
	 */
	public static byte[] getUTF8Bytes(String str) {
		if (str != null) {
			try {
				return str.getBytes("UTF8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return null;
	}

	/**
	 * 通过TelephonyManager的getDeviceId获得设备ID，获取不到时改用ANDROID_ID（加前缀ad_）。
	 */
	public static String getDeviceId(Context ctx) {
		TelephonyManager manager;
		if (ctx == null)
			return null;

		manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String did = manager.getDeviceId();
		// An empty or whitespace-only device id falls back to ANDROID_ID with an "ad_" prefix;
		// null comes back when neither is usable.
		if (isEmpty(did)) {
			did = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (!isEmpty(did))
				did = "ad_" + did;
			else
				did = null;
		}
		return did;
	}
	
	public static Object saftyGetStaticField(Class<?> clz, String name) {
		try {
			Field apField = clz.getField(name);
			apField.setAccessible(true);
			if (apField != null) {
				return apField.get(clz);
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	public static int saftyGetIntStaticField(Class<?> clz, String name) {
		Object obj = saftyGetStaticField(clz, name);
		// A missing field and a non-Integer value both give -1, the same as a field whose value
		// really is -1.
		if (obj instanceof Integer) {
			return (Integer) obj;
		} else {
			return -1;
		}
	}


	public static Method saftyGetMethod(Class<?> clz, String name) {
		Method m = null;
		try {
			m = clz.getMethod(name);
		} catch (Exception e) {
		}
		return m;
	}

	public static String join(Collection<String> vals, String ch) {
		StringBuilder sb = new StringBuilder();
		boolean keepFirst = true;
		for (String val : vals) {
			// The separator goes between elements only: ["a","b","c"] with "," gives "a,b,c", and
			// an empty collection gives an empty string.
			if (!keepFirst) {
				sb.append(ch);
			}
			keepFirst = false;
			sb.append(val);
		}
		return sb.toString();
	}

}
