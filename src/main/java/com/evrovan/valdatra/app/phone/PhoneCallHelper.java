package com.evrovan.valdatra.app.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Dial helpers for call-forwarding service codes. Each one picks the first code form when the
 * network or SIM operator name contains "电信", and the second otherwise.
 */
public class PhoneCallHelper {
	
	public static boolean isChinaTelecomSim(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String netType = tm.getNetworkOperatorName();
		String simCardType = null;
		int simState  = tm.getSimState();
		// The SIM operator name is read only when the SIM is ready; otherwise the network operator
		// name alone decides.
		if (simState == TelephonyManager.SIM_STATE_READY) {
			simCardType = tm.getSimOperatorName();
		}
		return (!TextUtils.isEmpty(netType) && netType.indexOf("电信") != -1) ||
			   (!TextUtils.isEmpty(simCardType) && simCardType.indexOf("电信") != -1);
	}
	
	/**
	 * Substring match against the code fragments used by the dial helpers below. The number must
	 * be non-null.
	 */
	public static boolean isSpecialCallCode(String number) {
		return (number.indexOf("##67#") != -1) || (number.indexOf("**67*") != -1) ||
				(number.indexOf("*90") != -1) || (number.indexOf("43#") != -1) || (number.indexOf("*74") != -1);
	}
	
	public static void dialForwardingOff(Context context) {
		String url1 = "tel:*74";
		// In these tel: URIs %23 stands for '#', which would otherwise start a URI fragment and
		// cut the code short.
		String url2 = "tel:*43%23";
		startDialIntent(context, url1, url2);
	}
	
	public static void dialForwardingStatus(Context context) {
		String url1 = "tel:*740";
		String url2 = "tel:%2343%23";
		startDialIntent(context, url1, url2);
	}
	
	// 呼叫转移至固定号码
	public static void dialForwardingPlanA(Context context) {
		String url1 = "tel:*9013000000001";
		String url2 = "tel:**67*13000000001%23";
		startDialIntent(context, url1, url2);
	} 
	
	// 呼叫转移至固定号码
	public static void dialForwardingPlanB(Context context) {
		String url1 = "tel:*9013000000002";
		String url2 = "tel:**67*13000000002%23";
		startDialIntent(context, url1, url2);
	} 
	
	// 取消呼叫转移
	public static void dialForwardingPlanC(Context context) {
		String url1 = "tel:*900";
		String url2 = "tel:%23%2367%23";
		startDialIntent(context, url1, url2);
	} 
	
	// 呼叫转移至固定号码
	public static void dialForwardingPlanD(Context context) {
		String url1 = "tel:*9013800000000";
		String url2 = "tel:**67*13800000000%23";
		startDialIntent(context, url1, url2);
	} 
	
	// 电信卡拨打第一个号码，其他卡拨打第二个号码
	private static void startDialIntent(Context context, String url1, String url2) {
		Intent dialIntent = new Intent(Intent.ACTION_CALL);
		if (PhoneCallHelper.isChinaTelecomSim(context)) {
			dialIntent.setData(Uri.parse(url1));
		} else {
			dialIntent.setData(Uri.parse(url2));
		}
		// Starting ACTION_CALL can throw, e.g. when call permission is denied. The exception is
		// dropped and nothing is dialed.
		try {
			context.startActivity(dialIntent);
		} catch (Exception e) {
		}
	}
}
