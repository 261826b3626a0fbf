package com.evrovan.valdatra.app.freecall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sg.valdatra.R;

/** Tells the user that the free minutes are used up, so calls go at the carrier's rates. */
public class InsufficientBalanceDialog extends Dialog {

	public InsufficientBalanceDialog(Context context) {
		super(context);
	}

	public static void start(Context context) {
		new InsufficientBalanceDialog(context).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.freecall_insufficient_balance);
		findViewById(R.id.freecall_balance_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
