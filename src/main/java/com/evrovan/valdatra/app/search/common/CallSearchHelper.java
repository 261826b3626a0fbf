/*
 * Static helpers for the contact search list. Two of them report a dial through the
 * PingbackService singleton: one adds the contact's category after encoding it with ByteTextCodec,
 * and the other bumps a plain counter. The third starts DetailInfoActivity with the chosen name
 * and number as extras.
 */
package com.evrovan.valdatra.app.search.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.valdatra.app.search.detail.DetailInfoActivity;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.util.codec.ByteTextCodec;

public class CallSearchHelper {
	public static final void reportDial(String category) {
		// A null or empty category is skipped, so uncategorised contacts add no pingback content.
		if (!TextUtils.isEmpty(category)) {
            ByteTextCodec byteTextCodec = new ByteTextCodec();
            String str = byteTextCodec.encodeString(category);
            PingbackService.getInst().addPingBackContent("yp_cat_u@64", str, false);
        }
	}
	
	public static final void reportDialAll() {
		PingbackService.getInst().increamentPingBackCount("YPCall_all");
	}
	
	public static final void openDetailActivity(Context activity, String name, String number) {
		// A null context starts nothing. Both boolean extras are always set to true here.
		if (activity != null) {
			Intent localIntent = new Intent(activity, DetailInfoActivity.class);
			localIntent.putExtra("key_is_from_common_number_search", true);
			localIntent.putExtra("key_is_from_dail", true);
			localIntent.putExtra("key_dail_huangye_name", name);
			localIntent.putExtra("key_dail_huangye_number", number);
			activity.startActivity(localIntent);
		}
	}
}
