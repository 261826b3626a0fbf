/*
 * Shows a confirmation dialog activity for a fare query, carrying the message and request code
 * chosen by SearchActionFactory. With no SIM card, or when FareInfoProvider reports no service
 * provider, a toast is shown instead and no dialog opens. userData is ignored.
 */
package com.evrovan.valdatra.app.search.action.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.search.fare.FareInfoProvider;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.core.locator.ServiceLocator;

public class ConfirmFareAction extends SearchAction{

	private String message;
	private int requestCode;

	public ConfirmFareAction(String message, int requestCode) {
		this.message = message;
		this.requestCode = requestCode;
	}

	@Override
	public void execute(Context context, Object userData) {
		showConfirmDialog(context,message,requestCode);
	}


	/**
	 * 展示确认框
	 * @param context
	 */
	private static void showConfirmDialog(Context context, String message,
			int requestCode) {
		// The SIM check comes first, so a missing card is reported even when the provider is also
		// unknown.
		if (PhoneCallHelper2.isSimCardAbsent()) {
			ToastManager.getInstance().show(R.string.search_check_tel_fare_no_simcard);
		} else {
			FareInfoProvider fareInfoProvider = ServiceLocator.getInstance().getService(FareInfoProvider.class);
			if (fareInfoProvider.getServiceProvider() != null) {
				Intent intent = new Intent(context,
						ConfirmDialogCommon.class);
				intent.putExtra("key_message", message);
				intent.putExtra(
						"key_confirm_ok_btn_color",
						Color.parseColor("#5ad705"));
				((Activity) context)
						.startActivityForResult(intent, requestCode);
			} else {
				ToastManager.getInstance().show(
						R.string.search_check_tel_fare_unknown_sp);
			}
		}

	}



}
