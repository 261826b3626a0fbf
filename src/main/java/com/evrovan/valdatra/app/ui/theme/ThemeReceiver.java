/*
 * Records theme info broadcast by another app and reloads the theme when the id changes; onReceive
 * handles only themeInfoAction. The getters read back stored values, defaulting to "0" for the id
 * and null for the skin path.
 */
package com.evrovan.valdatra.app.ui.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.app.util.SharedPrefs;

public class ThemeReceiver extends BroadcastReceiver {
	public static String themeInfoAction = "com.nd.android.pandahome.THEME_INFO";
	public static String askThemeAction = "com.nd.android.pandahome.ASK_THEME";
	public static String widgetChangeAction = "com.sg.valdatra.widget.WidgetReceiver.CHANGE";
	public static String themeIdKey = "widget_theme_id";
	public static String skinPathKey = "widget_skin_path";

	public static String getSkinPath() {
		return SharedPrefs.getInstance().getString(skinPathKey, null);
	}

	public static String getThemeId() {
		return SharedPrefs.getInstance().getString(themeIdKey, "0");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(themeInfoAction)) {
			String themeid = intent.getStringExtra("themeid");
			String skinPath = intent.getStringExtra("skinPath");
			Log.e("91pandan", "skinPath");
			// Both extras are required; if either is missing or empty, nothing is stored.
			if(TextUtils.isEmpty(themeid) || TextUtils.isEmpty(skinPath))
				return;
			
			// The path is written every time, but a reload happens only on a new id. For example,
			// stored "0" with incoming "5" stores "5" and reloads, while a repeat "5" only updates
			// the path.
			SharedPrefs.getInstance().putString(skinPathKey, skinPath);
			if (!SharedPrefs.getInstance().getString(themeIdKey, "0").equals(themeid)) {
				SharedPrefs.getInstance().putString(themeIdKey, themeid);
				ThemeManager.getInstance().reloadTheme();
			}
		}
	}
}
