package com.evrovan.valdatra.framework.incoming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.valdatra.app.blocked.BlockedCallServices;
import com.evrovan.valdatra.app.search.express.model.ExpressSmsPicker;
import com.evrovan.valdatra.app.sms.SmsBlockHelper;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.filter.BlockResult;
import com.evrovan.valdatra.framework.telephony.NumberLookup;

/**
 * The host's incoming-SMS broadcast: each SMS goes through the registered IncomingSmsHandler. A
 * blocked one is stored with the blocked SMS and counted (as the "My" tab counts them); one that
 * passes is handed to the parcel detection.
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ServiceLocator locator = ServiceLocator.getInstance();
		IncomingSmsHandler handler = locator.getService(IncomingSmsHandler.class);
		// The host names the PDUs' format 3gpp or 3gpp2; with neither the handler finds it.
		String format = intent.getStringExtra("format");
		SmsInfo sms = handler.parseSms(intent, "3gpp".equals(format) ? "GSM" : "3gpp2".equals(format) ? "CDMA" : "");
		if (sms == null) {
			return;
		}
		BlockResult result = handler.checkBlock(locator.getService(NumberLookup.class).lookupByNumber(sms.getAddress()),
				sms.getBody(), sms.getSimSlot());
		if (!result.block) {
			new ExpressSmsPicker(sms.getAddress(), sms.getBody()).pickFromSms();
			return;
		}
		try {
			BlockedCallServices.getCallInfo().insertSms(sms.getAddress(), "", sms.getTimestamp(), sms.getBody(), 1, 0,
					0, "", sms.getSimSlot(), false);
			BlockedCallServices.refreshNotifications();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SmsBlockHelper.incrementBlockedCount();
	}
}
