/*
 * Opens the phone charge screen from the given context and ignores userData, with no network check
 * or dialog.
 */
package com.evrovan.valdatra.app.search.action.handler;

import android.content.Context;
import android.content.Intent;

import com.evrovan.valdatra.app.search.charge.ChargePhoneActivity;

public class ChargePhoneAction extends SearchAction{

	@Override
	public void execute(final Context context, Object userData) {
		context.startActivity(new Intent(context,
				ChargePhoneActivity.class));
	}

}
