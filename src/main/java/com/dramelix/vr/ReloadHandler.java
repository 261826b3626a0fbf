/*
 * Turns any message into a local broadcast of the bank-transaction reload action; the message
 * content is ignored, so BankCardManager posts an empty message to trigger it.
 */
package com.dramelix.vr;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

final class ReloadHandler extends Handler {
	
	private final Context context;
	
	ReloadHandler(Context context) {
		this.context = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Intent i1 = new Intent("com.dramelix.vr.LOAD_BANK_TRANS_ACTION");
		LocalBroadcastManager.getInstance(context).sendBroadcast(i1);
	}
}
