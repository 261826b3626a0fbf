package com.dramelix.kernel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dramelix.SmsHelper;
import com.dramelix.network.ResourceDownloader;
import com.dramelix.util.StoragePathUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The service numbers' app menus: for a sender such as a bank, the buttons shown under its
 * conversation (open its app, visit a page, or a pop-up of more items). The data is the
 * "PublicData" file that ResourceDownloader fetches into app_data.txt:
 * {"list":[{"Recognizer":"name|other name","data":[{"MenuName":..,"MenuType":..,"MenuInfo":..,
 * "subdata":[{"Item":..,"ItemType":..,"ItemInfo":..}]}]}]}. Eager singleton, like AdRecognizer;
 * without the file the list stays empty.
 */
public class PublicPeopleRecgonize {

	private static final PublicPeopleRecgonize THIS = new PublicPeopleRecgonize();

	private List<AppData> mAppData = new ArrayList<AppData>();

	/** One line of the public-number list: its address, its name and its face picture. */
	public static class NumberData {
		public String mAddress;
		public String mName;
		public String mFace;
	}

	public static class AppData {
		/** The sender names this menu belongs to. */
		public ArrayList<String> mRecognizerStr = new ArrayList<String>();
		public ArrayList<AppMenuItemData> mAppMenuItemData = new ArrayList<AppMenuItemData>();
		/** Set by the menu when it opens an app. */
		public String mPackageName;
		public String mMainActivityName;
	}

	public static class AppMenuItemData {
		public String mMenuItemName;
		/** "popmenu", "visitwap" or "openapp". */
		public String mMenuItemType;
		public String mMenuItemInfo;
		public int mPopItemNum;
		public ArrayList<AppPoPItemData> mAppPoPItemData = new ArrayList<AppPoPItemData>();
	}

	public static class AppPoPItemData {
		public String mPoPItemName;
		public String mPoPItemType;
		public String mPoPItemInfo;
	}

	private PublicPeopleRecgonize() {
		String filename = StoragePathUtil.getBaseDirectory(SmsHelper.getAppContext()) + File.separator + "app_data.txt";
		try {
			initAppData(new FileInputStream(filename));
		} catch (FileNotFoundException e) {
			// not downloaded yet
		}
	}

	public static PublicPeopleRecgonize getInstance() {
		return THIS;
	}

	/** Replaces the menus with those of the stream; a stream that does not parse leaves none. */
	public void initAppData(InputStream in) {
		String json = new String(ResourceDownloader.readBytes(in));
		List<AppData> list = new ArrayList<AppData>();
		try {
			JSONArray array = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject entry = array.getJSONObject(i);
				AppData app = new AppData();
				for (String name : entry.getString("Recognizer").split("\\|")) {
					app.mRecognizerStr.add(name);
				}
				JSONArray menus = entry.getJSONArray("data");
				for (int j = 0; j < menus.length(); j++) {
					JSONObject menu = menus.getJSONObject(j);
					AppMenuItemData item = new AppMenuItemData();
					item.mMenuItemName = menu.getString("MenuName");
					item.mMenuItemType = menu.getString("MenuType");
					item.mMenuItemInfo = menu.optString("MenuInfo");
					JSONArray subs = menu.optJSONArray("subdata");
					if (subs != null) {
						for (int k = 0; k < subs.length(); k++) {
							JSONObject sub = subs.getJSONObject(k);
							AppPoPItemData pop = new AppPoPItemData();
							pop.mPoPItemName = sub.getString("Item");
							pop.mPoPItemType = sub.getString("ItemType");
							pop.mPoPItemInfo = sub.getString("ItemInfo");
							item.mAppPoPItemData.add(pop);
						}
					}
					item.mPopItemNum = item.mAppPoPItemData.size();
					app.mAppMenuItemData.add(item);
				}
				list.add(app);
			}
		} catch (JSONException e) {
			list.clear();
		}
		mAppData = list;
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The menus of the sender with that name, or null. */
	public AppData findAppData(String senderName) {
		for (AppData app : mAppData) {
			if (app.mRecognizerStr.contains(senderName)) {
				return app;
			}
		}
		return null;
	}

	/** The launcher activity of the app's package, or null when it is not installed. */
	public ResolveInfo getAppInfo(AppData appData, Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(appData.mPackageName);
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
		return found == null || found.isEmpty() ? null : found.get(0);
	}

	public void startApp(AppData appData, Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(appData.mPackageName, appData.mMainActivityName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
