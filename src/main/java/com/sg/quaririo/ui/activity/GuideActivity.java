/*
 * First guide screen. The guide button continues to phone number verification and finishes this
 * screen. The close view opens QuitDialogActivity with request code 10. Only a RESULT_OK answer
 * stores ASSISTANT_SHOW_GUID and closes the guide.
 */
package com.sg.quaririo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.sg.quaririo.R;
import com.sg.quaririo.util.CommonUtils;
import com.sg.quaririo.util.PreferenceUtil2;

public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assistant_guide);
		findViewById(R.id.guide_colsed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuideActivity.this, QuitDialogActivity.class);
				startActivityForResult(intent, 10);
			}
		});
		CommonUtils.sendPingbackFlagged("intro_1_pv", 2, this);
		findViewById(R.id.guide_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.sendPingbackFlagged("intro_1_ch", 1, GuideActivity.this);
				showDrameLixGuid();
			}
		});
	}

	private void showDrameLixGuid() {
		startActivity(new Intent(this, VerifyPhoneNumberActivity.class));
		// Finishing here keeps this screen out of the back stack once verification starts.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10 && resultCode == RESULT_OK) {
			PreferenceUtil2.putValue(this, "ASSISTANT_SHOW_GUID", true);
			CommonUtils.sendPingbackFlagged("intro_1_q_ch", 1, this);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so leaving goes through the quit confirmation or the next
		// step; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
