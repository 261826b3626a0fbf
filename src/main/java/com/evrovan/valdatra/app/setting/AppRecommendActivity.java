/*
 * Shows a screen that hosts an AppRecommendView under the app's action bar, sets the view up once
 * in onCreate and refreshes it each time the screen resumes.
 */
package com.evrovan.valdatra.app.setting;

import android.os.Bundle;

import com.sg.valdatra.R;
import com.evrovan.recommend.AppRecommendView;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;

public class AppRecommendActivity extends BaseActivity{
	private AppRecommendView recommendView;
	private ValdatraActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_recommend_layout);
		
		recommendView = (AppRecommendView) findViewById(R.id.v_app_recommend);
		recommendView.initView();
		
		actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
		actionBar.bindActivity(null, this);
	}
	
	@Override
	protected void onResume() {
		// This runs on every resume, and the first call comes right after onCreate, so
		// recommendView must already be found and initialised there before refresh is called.
		recommendView.refresh();
		super.onResume();
	}
}
