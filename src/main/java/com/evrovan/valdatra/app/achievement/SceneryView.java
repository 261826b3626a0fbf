/*
 * Drives the avatar image and tip text on ScoreActivity's screen from the login state held by
 * PassportService2. A click on either view goes through handleLoginClick. When logged in, it opens
 * account settings; otherwise it counts a pingback for the clicked spot and starts login, and
 * refreshAvatar redraws both views when login reports completion. The constructor needs the
 * activity's layout already set, since it looks both views up in it.
 */
package com.evrovan.valdatra.app.achievement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.setting.AccountSettingActivty;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.BitmapUtil;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.passport.PassportManager.LoginListener;
import com.evrovan.valdatra.framework.passport.PassportService2;

public class SceneryView {

	private ImageView avatarView;
	private TextView tipView;
	private ScoreActivity activity;
	private PassportService2 loginManager;

	public SceneryView(ScoreActivity activity) {
		this.activity = activity;

		avatarView = (ImageView) this.activity.findViewById(R.id.main_tab_my_avatar_img);
		tipView = (TextView) this.activity.findViewById(R.id.main_tab_my_avatar_tip);

		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SceneryView.this.handleLoginClick("My_po");
			}
		});

		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				SceneryView.this.handleLoginClick("My_lg");
			}
		});

		loginManager = ServiceLocator.getInstance().getService(PassportService2.class);
	}

	public void refreshAvatar() {

		try {
			if (!loginManager.isLoggedIn()) {
				tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				tipView.setTextColor(Color.parseColor("#1e6400"));
				tipView.setText(R.string.account_login);
				avatarView.setImageResource(R.drawable.my_head_default);
			} else {
				String username = loginManager.getUserName();
				// A logged-in user with an empty name gets the same green login prompt as a
				// logged-out one, but still sees the logo if there is one.
				if (!TextUtils.isEmpty(username)) {
					tipView.setText(username);
					tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					tipView.setTextColor(Color.WHITE);
				} else {
					tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tipView.setTextColor(Color.parseColor("#1e6400"));
					tipView.setText(R.string.account_login);
				}

				Bitmap logo = loginManager.getLogo();
				
				if (logo != null) {
					// The logo is drawn cropped to a circle; without one the default head image is
					// used.
					avatarView.setImageBitmap(BitmapUtil.cropCircle(logo));
				} else {
					avatarView.setImageResource(R.drawable.my_head_default);
				}
			}
		} catch (Exception e) {
		      	// An exception from the passport service or the views is printed, and the views
		      	// stay as far as they were updated.
		      	e.printStackTrace();;
		}
	}
	
	
	
	private void handleLoginClick(String pingbackPosition) {

		if (loginManager.isLoggedIn()) {
			Intent intent = new Intent(this.activity, AccountSettingActivty.class);
			this.activity.startActivity(intent);

		} else {

			// Only the login path is counted, keyed by "My_po" for the avatar or "My_lg" for the
			// tip.
			PingbackService.getInst().increamentPingBackCount(pingbackPosition);
			loginManager.login(this.activity, new LoginListener() {

				@Override
				public void onLoginSuccess(String userId) {
					// On success the activity starts a backup upload and rechecks achievements;
					// the avatar is redrawn later, in onComplete.
					SceneryView.this.activity.startBackUpLoad(true);
					SceneryView.this.activity.checkAchievement();

				}

				@Override
				public void onError(String error) {
					Log.e("valdatra", "goLoginOrUserSetting:" + error);

				}

				@Override
				public void onComplete(boolean loginSuccess) {
					SceneryView.this.refreshAvatar();
				}
			});
		}

	}

}
