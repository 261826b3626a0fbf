/*
 * Shows one switch for the quick-search notification, starting from a stored flag that defaults to
 * on. Each click stores the switch's current checked state under the same key. Turning it off also
 * records two pingback counts and disables the notifier; turning it on asks the notifier to
 * refresh asynchronously.
 */
package com.evrovan.valdatra.app.settingnewstyle;

import android.os.Bundle;
import android.view.View;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.notifications.search.SearchNotifier;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgSwitchView2;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;

public class SearchNotificationSwitchActivity extends BaseActivity {
	
	private ValdatraActionBar actionBar;
	private SlgSwitchView2 switchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_search_notification_layout);

		actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
		actionBar.bindActivity(null, this);

		switchView = (SlgSwitchView2) findViewById(R.id.switch_search);
		switchView.setBackgroundResource(R.color.WHITE);
		// This key is shared with the click handler; with no stored value the switch starts
		// checked.
		boolean isOn = SharedPrefs.getInstance().getBoolean(
				"key_search_notification_setting_state", true);
		switchView.setChecked(isOn);

		switchView.setSwitchTitle("开启快速搜索");

		switchView.setSubTitle("从通知栏快速进行搜索");
		switchView.setSwitchHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceLocator serviceLocator = ServiceLocator.getInstance();
				final SearchNotifier notifier = serviceLocator.get(SearchNotifier.class);
				// The handler acts on whatever isChecked reports when it runs, and the notifier is
				// fetched from ServiceLocator on every click.
				final boolean isChecked = switchView.isChecked();	
				if (!isChecked) {
					SharedPrefs.getInstance().putBoolean("key_search_notification_setting_state", false);
					// 关闭通知栏搜索，上报pingback
					PingbackService.getInst().increamentPingBackCount("AKF");
					PingbackService.getInst().increamentPingBackCount("notice_GB");
				    notifier.disable();
				} else {
					SharedPrefs.getInstance().putBoolean("key_search_notification_setting_state", true);
					notifier.refreshAsync();
				}
			}
		});
	}
}
