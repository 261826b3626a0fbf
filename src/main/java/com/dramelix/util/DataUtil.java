package com.dramelix.util;

import android.text.TextUtils;

import com.dramelix.SmsHelper;
import com.dramelix.bean.MsgNode;
import com.dramelix.os.SmsDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * Conversions between id lists and their stored text form ("3,5,8"), and the log of messages
 * (SmsDatabaseHelper's msgrecog table) that the alive report carries.
 */
public final class DataUtil {

	private DataUtil() {
	}

	/** {3, 5, 8} gives "3,5,8"; null or empty gives "". */
	public static String intArrayToString(int[] values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(values[i]);
			}
		}
		return sb.toString();
	}

	/** The reverse of intArrayToString; parts that are not numbers are skipped. */
	public static int[] stringToIntArray(String text) {
		if (TextUtils.isEmpty(text)) {
			return new int[0];
		}
		String[] parts = text.split(",");
		int[] values = new int[parts.length];
		int n = 0;
		for (String part : parts) {
			try {
				values[n] = Integer.parseInt(part.trim());
				n++;
			} catch (NumberFormatException e) {
				// skipped
			}
		}
		if (n == values.length) {
			return values;
		}
		int[] ret = new int[n];
		System.arraycopy(values, 0, ret, 0, n);
		return ret;
	}

	public static String joinIntArrays(int[] first, int[] second) {
		int[] all = new int[first.length + second.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return intArrayToString(all);
	}

	public static String joinStrings(String[] values) {
		return values == null ? null : TextUtils.join(",", values);
	}

	public static String[] splitCommaString(String text) {
		return TextUtils.isEmpty(text) ? null : text.split(",");
	}

	/** An 11-digit mainland mobile number, after removing separators and the country prefix. */
	public static boolean isMobileNumber(String address) {
		String number = SmsHelper.normalizeNumber(address);
		return number != null && number.length() == 11 && number.charAt(0) == '1' && TextUtils.isDigitsOnly(number);
	}

	/** Keeps the message in the recognition log that the alive report carries. */
	public static void saveInfoSms(MsgNode node) {
		if (node == null || TextUtils.isEmpty(node.address)) {
			return;
		}
		SmsDatabaseHelper.getDefaultInstance().saveRecogMsg(node.status, node.threadId, String.valueOf(node.msgId),
				node.date, node.contactName, node.address, node.body);
	}

	public static void saveInfoSmsList(List<MsgNode> nodes) {
		if (nodes != null) {
			for (MsgNode node : nodes) {
				saveInfoSms(node);
			}
		}
	}

	/** The logged messages (at most 40) as a JSON array, or null when there are none. */
	public static String encodeInfoJson() {
		return toJson(SmsDatabaseHelper.getDefaultInstance().getSmsInfoList());
	}

	/** The link logs as a JSON array, or null when there are none. */
	public static String encodeLingLogsJson() {
		return toJson(SmsDatabaseHelper.getDefaultInstance().getLingLogList());
	}

	private static String toJson(List<HashMap<String, String>> rows) {
		if (rows == null || rows.isEmpty()) {
			return null;
		}
		JSONArray array = new JSONArray();
		for (HashMap<String, String> row : rows) {
			array.put(new JSONObject(row));
		}
		return array.toString();
	}
}
