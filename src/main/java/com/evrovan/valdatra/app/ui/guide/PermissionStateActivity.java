/*
 * Notice screen that stores its flag as soon as it is created, so GuideAcivity stops opening it on
 * later starts. Its single button only closes the screen.
 */
package com.evrovan.valdatra.app.ui.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.SharedPrefs;

public class PermissionStateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_state_layout);
		findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		SharedPrefs.getInstance().putBoolean("main_tab_host_permission_211", true);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
