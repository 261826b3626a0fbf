package com.dramelix.util;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Small helpers of the SMS client: id lists for SQL, Chinese text, month boundaries, keyword
 * highlighting, and the hand-offs to other apps (WeChat, the Huawei protected-apps screen).
 */
public final class AppUtil {

	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	private AppUtil() {
	}

	/** {3, 5} gives "(3,5)", ready for an SQL "in". */
	public static String intArrayToString(int[] values) {
		StringBuilder sb = new StringBuilder("(");
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(values[i]);
			}
		}
		return sb.append(')').toString();
	}

	/** Whether the text starts with a Chinese character. */
	public static boolean isChineseChar(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		char c = text.charAt(0);
		return c >= '\u4e00' && c <= '\u9fa5';
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/** Whether "7,15,200" holds "15" as one of its items. */
	public static boolean containsInCommaList(String list, String item) {
		if (list == null || item == null) {
			return false;
		}
		for (String part : list.split(",")) {
			if (item.equals(part.trim())) {
				return true;
			}
		}
		return false;
	}

	/** prefix + text, with every occurrence of keyword in the text coloured. */
	public static CharSequence highlightKeyword(String text, String keyword, String prefix) {
		String full = (prefix == null ? "" : prefix) + (text == null ? "" : text);
		SpannableString span = new SpannableString(full);
		if (!TextUtils.isEmpty(keyword)) {
			int from = 0;
			int at;
			while ((at = full.indexOf(keyword, from)) >= 0) {
				span.setSpan(new ForegroundColorSpan(Color.rgb(0x1f, 0x9a, 0xf0)), at, at + keyword.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				from = at + keyword.length();
			}
		}
		return span;
	}

	public static String stripPrefix(String prefix, String text) {
		if (text != null && text.startsWith(prefix)) {
			return text.substring(prefix.length());
		}
		return text;
	}

	public static void setToMonthStart(Calendar calendar) {
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public static void setToMonthEnd(Calendar calendar) {
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
	}

	public static void previousMonth(Calendar calendar) {
		calendar.add(Calendar.MONTH, -1);
	}

	/**
	 * A test aid: puts a verification-code message from the address (or a service number) into
	 * the inbox, so that recognition and the new-message path can be seen without a radio.
	 */
	public static void sendFakeVerificationSms(Context context, String address) {
		ContentValues values = new ContentValues();
		values.put("address", TextUtils.isEmpty(address) ? "10690000" : address);
		values.put("body", "您的验证码是" + (100000 + (int) (Math.random() * 900000)) + "，5分钟内有效。");
		values.put("date", System.currentTimeMillis());
		values.put("read", 0);
		values.put("type", 1);
		try {
			context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The Huawei protected-apps screen, or null where there is none. */
	public static Intent getHuaweiProtectIntent(Context context) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.huawei.systemmanager",
				"com.huawei.systemmanager.optimize.process.ProtectActivity"));
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			return null;
		}
		return intent;
	}

	public static boolean isWeChatInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Saves the picture to the gallery and hands it to WeChat's share screen. */
	public static void shareBitmapToWeChat(Context context, Bitmap bitmap) {
		if (!isWeChatInstalled(context)) {
			Toast.makeText(context, "启动微信失败，或未安装微信", Toast.LENGTH_LONG).show();
			return;
		}
		String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "ticket", null);
		if (url == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(WECHAT_PACKAGE);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
