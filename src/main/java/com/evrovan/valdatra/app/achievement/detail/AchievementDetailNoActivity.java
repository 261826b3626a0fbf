/*
 * Shows the no-achievement explanation screen and opens MarkPhoneListActivity when its mark button
 * is clicked. onClick does not check which view was clicked, so every view it is registered on
 * opens that list.
 */
package com.evrovan.valdatra.app.achievement.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.mark.phonelist.MarkPhoneListActivity;
import com.evrovan.valdatra.app.ui.BaseSlideMenuActivity;
import com.evrovan.valdatra.app.ui.widget.SlgImgTitleButton;

/**
 * no_page说明页
 * 
 */
public class AchievementDetailNoActivity extends BaseSlideMenuActivity implements View.OnClickListener {
	private SlgImgTitleButton markButton;

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, MarkPhoneListActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSlideContentView(R.layout.no_achievement_layout);
		markButton = (SlgImgTitleButton) findViewById(R.id.btn_mark);
		markButton.setOnClickListener(this);
	}
}
