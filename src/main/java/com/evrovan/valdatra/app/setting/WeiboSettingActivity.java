/*
 * Shows the bound Weibo account and lets the user unbind it. When no name is stored, a placeholder
 * is shown and LoginManager is asked for the name with a WeiboNameListener built on this activity.
 * Tapping unbind clears the binding, shows a toast and closes the screen.
 */
package com.evrovan.valdatra.app.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.avatar.WeiboAccountStore;
import com.evrovan.valdatra.app.common.LoginManager;
import com.evrovan.valdatra.app.ui.BaseSlideMenuActivity;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.widget.SlgImgTitleButton;

public class WeiboSettingActivity extends BaseSlideMenuActivity implements View.OnClickListener {

	private SlgImgTitleButton unbindButton;

	TextView accountView;

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_unbind:
			WeiboAccountStore.getInstance().unbind();
			ToastManager.getInstance().show("已解除绑定");
			finish();
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate, which installs the slide-menu layout; before that the menu
		// is null and nothing would be inflated.
		setSlideContentView(R.layout.weibo_setting_layout);
		accountView = ((TextView)findViewById(R.id.tv_weibo_account));
		if(TextUtils.isEmpty(WeiboAccountStore.getInstance().getWeiboName())) {
			accountView.setText("正在获取微博名...");
			// name not known yet, fetch it asynchronously
			LoginManager.getInstance().requestWeiboName(new WeiboNameListener(this));

		} else {
		accountView.setText(WeiboAccountStore.getInstance().getWeiboName());
		}

		unbindButton = (SlgImgTitleButton)findViewById(R.id.btn_unbind);
		unbindButton.initStyle();
		unbindButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// The caller receives RESULT_CANCELED with a copy of the intent that launched this screen.
		setResult(RESULT_CANCELED, (Intent)getIntent().clone());
		super.onDestroy();
	}
}
