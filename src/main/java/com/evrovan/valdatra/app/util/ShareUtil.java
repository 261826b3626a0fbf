/*
 * Opens the share screen for a phone number and packs one share payload per channel into the
 * launching intent. Each channel's text comes from the ShareMessageConfig service in the locator,
 * which is looked up again for every channel, while the title and link are the same for all. An
 * empty number does nothing, and any failure while building or starting the intent is printed and
 * swallowed.
 */
package com.evrovan.valdatra.app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.valdatra.app.blacklist.ShareMessageConfig;
import com.evrovan.valdatra.app.share.SharableData;
import com.evrovan.valdatra.app.share.ShareItemsActivity;
import com.evrovan.valdatra.core.locator.ServiceLocator;

public class ShareUtil {

	private static String getShareText(String number) {
		return getBlacklist().getSmsShare(number);
	}
	
	private static ShareMessageConfig getBlacklist(){
		return ServiceLocator.getInstance().getService(ShareMessageConfig.class);
	}
	
	public static void shareBlacklistNumber(Context mContext, String number) {
		if (TextUtils.isEmpty(number))
			return;

		String text = getShareText(number);
		// The default payload carries the SMS text, the same text that goes under the SMS extra
		// below.
		SharableData mShare = new SharableData("快把这个号码加入黑名单", text, "", "http://numbers.example/");

		try {
			Intent intent = new Intent(mContext, ShareItemsActivity.class);
			intent.putExtra("SHARABLE_DATA", mShare);
			intent.putExtra("SHARABLE_DATA_SOURCE", 1);

			intent.putExtra("SHARABLE_DATA_QQ", new SharableData("快把这个号码加入黑名单",
					getBlacklist().getQqShare(number), "", "http://numbers.example/"));
			intent.putExtra("SHARABLE_DATA_QZONE", new SharableData("快把这个号码加入黑名单",
					getBlacklist().getQzoneShare(number), "", "http://numbers.example/"));
			intent.putExtra("SHARABLE_DATA_SMS", new SharableData("快把这个号码加入黑名单",
					getBlacklist().getSmsShare(number), "", "http://numbers.example/"));
			intent.putExtra("SHARABLE_DATA_WEIBO", new SharableData("快把这个号码加入黑名单",
					getBlacklist().getWeiboShare(number), "", "http://numbers.example/"));
			intent.putExtra("SHARABLE_DATA_WEIXIN", new SharableData("快把这个号码加入黑名单",
					getBlacklist().getWeixinFriendShare(number), "", "http://numbers.example/"));
			intent.putExtra("SHARABLE_DATA_FRIENDCIRCLE", new SharableData("快把这个号码加入黑名单",
					getBlacklist().getWeixinCircleShare(number), "", "http://numbers.example/"));

			// Starting an activity from a non-activity context without a new-task flag can throw,
			// and such a failure lands in the catch below.
			mContext.startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
