package com.zenbevio.ytmall.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ValidateUtil {

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = manager == null ? null : manager.getActiveNetworkInfo();
		return active != null && active.isConnected();
	}

	public static void showNetworkUnavailable(Context context) {
		Toast.makeText(context, context.getResources().getIdentifier("ll_net_error_msg", "string",
				context.getPackageName()), Toast.LENGTH_SHORT).show();
	}

	/** A number as typed or picked from contacts, keeping only its digits, without +86 or 0086. */
	public static String cleanPhoneNumber(String number) {
		String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
		if (digits.length() > 11 && digits.startsWith("86")) {
			digits = digits.substring(2);
		} else if (digits.length() > 11 && digits.startsWith("0086")) {
			digits = digits.substring(4);
		}
		return digits;
	}
}
