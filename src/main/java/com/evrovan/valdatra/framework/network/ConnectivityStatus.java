/*
 * Answers NetworkState queries from the Android connectivity service, taking a fresh reading on
 * each call rather than caching any result. The Wi-Fi and mobile checks each look at one transport
 * and report connected only for state CONNECTED. isConnected tries both, then falls back to
 * whatever network is active. Errors from the system service are printed and count as not
 * connected. getTypeName turns the active network into a label: wifi, 2G, 3G, 4G, a no-network
 * label, or an unknown label otherwise.
 */
package com.evrovan.valdatra.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evrovan.valdatra.core.http.NetworkState;

final class ConnectivityStatus implements NetworkState {

	private ConnectivityManager connectivityManager;

	TelephonyManager telephonyManager;

	public ConnectivityStatus(Context context) {
		Object objectRef = context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// May be null when the service is unavailable, and the three boolean queries then report
		// false.
		connectivityManager = objectRef == null ? null : (ConnectivityManager) objectRef;

		objectRef = context.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager = objectRef != null ? (TelephonyManager) objectRef : null;
	}

	@Override
	public boolean isWifi() {
		NetworkInfo info;
		boolean isWifiConnected = false;
		try {
			if (connectivityManager != null) {
				info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (info != null) {
					isWifiConnected = info.getState() == NetworkInfo.State.CONNECTED;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isWifiConnected;
	}

	@Override
	public boolean isMobile() {
		NetworkInfo info;
		boolean isMobileConnected = false;
		try {
			if (connectivityManager != null) {
				info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (info != null) {
					isMobileConnected = info.getState() == NetworkInfo.State.CONNECTED;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isMobileConnected;
	}

	@Override
	public boolean isConnected() {
		NetworkInfo info;
		boolean isConnected = false;
		try {
			// Wi-Fi or mobile in state CONNECTED is enough; otherwise the active network is asked,
			// which also covers transports other than Wi-Fi and mobile.
			isConnected = isWifi() || isMobile();
			if (!isConnected) {
				if (connectivityManager != null) {
					info = connectivityManager.getActiveNetworkInfo();
					// No active network at all counts as disconnected.
					isConnected = info == null ? false : info.isConnected();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isConnected;
	}

	@Override
	public String getTypeName() {
		// Starts as the unknown label, and every branch below assigns its own value.
		String networkType = "未知";
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Only a connected active network gets a transport label; a missing or disconnected one
		// yields the no-network label.
		if (null != info && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				networkType = "wifi";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				String subtypeName = info.getSubtypeName();
				// Logs the subtype name at error level under the cocos2d-x tag on every mobile
				// lookup, not only on failure.
				Log.e("cocos2d-x", "Network getSubtypeName : " + subtypeName);
				// Maps the TelephonyManager network subtype constants to a generation.
				switch (info.getSubtype()) {
				// For example HSPA gives 3G and LTE gives 4G, while any subtype not listed here
				// goes to the default branch and is judged by its name.
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					networkType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					networkType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					networkType = "4G";
					break;
				default:
					// 3G standards reported only by their subtype name
					if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000")) {
						networkType = "3G";
					} else {
						// Any other subtype name, including an empty one, keeps the unknown label.
						networkType = "未知";
					}
					break;
				}
			} else {
				// An active transport other than Wi-Fi or mobile gets the unknown label, not the
				// no-network one.
				networkType = "未知";
			}

		} else {
			networkType = "无网络";
		}
		return networkType;
	}

}
