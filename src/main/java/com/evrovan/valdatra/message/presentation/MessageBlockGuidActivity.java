package com.evrovan.valdatra.message.presentation;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.message.DefaultSmsHelper;

public class MessageBlockGuidActivity extends BaseActivity implements OnClickListener{

	private Button mAuthorizeBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_block_guid_layout);
		
		mAuthorizeBtn = (Button)findViewById(R.id.authorize_sms);
		mAuthorizeBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the foreground, including after the settings screen closes,
		// and the screen closes itself once SMS authorization is reported.
		if(DefaultSmsHelper.isDefaultSmsApp()) finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.authorize_sms:
			authorize();
			break;

		default:
			break;
		}
	}

	private void authorize()
	{
		// Builds the settings intent from this app's own package name.
		startActivity(DefaultSmsHelper.createDefaultIntent(ServiceLocator.getInstance().getContext().getPackageName()));
	}
}
