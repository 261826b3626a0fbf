/*
 * Takes the MsgNode stored as the "node" Parcelable in the intent's "sms_data" bundle and submits
 * it to the RecognizeActionHelper singleton; a null node is skipped, and exceptions from
 * submitting are printed and swallowed.
 */
package com.evrovan.valdatra.message.recognize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dramelix.bean.MsgNode;

public class RecognizeReceiver extends BroadcastReceiver {
	
	private void handleRecognizedNode(MsgNode node) {
		if (node != null) {
			try {
				RecognizeActionHelper.getInstance().submitRecognize(node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("recog_pop_receiver","on");
		if (intent != null) {
			Bundle bundle = intent.getBundleExtra("sms_data");
			MsgNode node = (MsgNode) bundle.getParcelable("node");
			handleRecognizedNode(node);
		}
	}
}
