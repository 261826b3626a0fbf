package com.evrovan.valdatra.app.setting;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.passport.PassportService2;

/** The signed-in account's page, opened from the avatar on the "My" tab: its name and user id. */
public class AccountSettingActivty extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PassportService2 account = ServiceLocator.getInstance().getService(PassportService2.class);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(18);
		text.setText(account.getUserName() + "\n" + account.getUserId());
		setContentView(text);
	}
}
