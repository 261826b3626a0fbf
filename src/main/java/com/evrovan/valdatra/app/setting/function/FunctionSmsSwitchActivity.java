/*
 * Top SMS settings menu whose rows each open another screen for a result. On KitKat or later it
 * adds rows for the default-app switch and for notifications. The spam-blocking row and the
 * desktop icon row are always added. SwitchItem puts each row's index in key_item_index, and
 * onActivityResult uses it to send the result back to that row. The desktop row opens a confirm
 * dialog and, on yes, installs a shortcut and shows a toast.
 */
package com.evrovan.valdatra.app.setting.function;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.startup.ShortcutInstaller;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.ViewBuilder;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.message.DefaultSmsHelper;
import com.evrovan.valdatra.message.presentation.basic.ActionBar;

import java.util.ArrayList;

public class FunctionSmsSwitchActivity extends FunctionSwitchActivity {
	private ActionBar actionBar;

	@Override
	protected void prepareLayout() {

	}

	protected int separatorWeight = 1;
	protected int separatorLayoutId = R.layout.seperator_line_layout_new_style;

	@Override
	protected Pair<View, LinearLayout.LayoutParams> createSeparator(Context context) {
		View separator = ViewBuilder.inflate(context,
				R.layout.seperator_line_layout_new_style);
		LinearLayout.LayoutParams separatorLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		separatorLayoutParam.rightMargin = DensityUtil.dpToPx(
				FunctionSmsSwitchActivity.this, 16);
		separatorLayoutParam.leftMargin = DensityUtil.dpToPx(
				FunctionSmsSwitchActivity.this, 16);

		return new Pair<View, LinearLayout.LayoutParams>(separator, separatorLayoutParam);
	}

	/**
	 * Stays null below KitKat, where the row is never built; onResume checks for that.
	 */
	private SwitchItem toggleItem;

	@Override
	protected void onResume() {
		super.onResume();
		// The title is set again on every resume because the default SMS app may have changed on
		// the screen this row opens.
		if (null != toggleItem) {
			toggleItem
					.setTitle(DefaultSmsHelper.isDefaultSmsApp() ? "停用号码通短信"
							: "使用号码通短信");
		}
	}

	private boolean smsEnabled = true;

	@Override
	protected ArrayList<FunctionItem> createItems() {
		smsEnabled = ServiceLocator.getInstance().getSystemInfo().isKitKatOrLater();
		findViewById(R.id.slg_title).setVisibility(View.GONE);
		actionBar = (ActionBar) findViewById(R.id.setting_action_bar);
		actionBar.setVisibility(View.VISIBLE);
		actionBar.setTitle("短信设置");
		actionBar.showTitleDetail();
		actionBar.backClickedAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBar.hideMoreButton();

		items = new ArrayList<FunctionItem>();
		   
		// These two rows exist only on KitKat or later, so the position of later rows depends on
		// the platform level.
		if (ServiceLocator.getInstance().getSystemInfo().isKitKatOrLater()) {
			// Built with no key, no callback and index 0; its title depends on whether this app is
			// the default right now.
			toggleItem = new SwitchItem(this, null, DefaultSmsHelper.isDefaultSmsApp() ? "停用号码通短信"
					: "使用号码通短信", null, null, new Intent(this,
					FunctionDefaultSmsSwitchActivity.class), 0,
					R.layout.setting_function_switch_item_layout_new_style,
					R.drawable.setting_arrow_icon);
			items.add(toggleItem);
			
			SwitchItem smsNotifyItem = new SwitchItem(this, null, "短信提醒", null, null, new Intent(this,
					FunctionSmsNotifySwitchActivity.class), 0,
					R.layout.setting_function_switch_item_layout_new_style,
					R.drawable.setting_arrow_icon);
			
			items.add(smsNotifyItem);
		}
		

		SwitchItem spamItem = new SwitchItem(this, null, "垃圾短信拦截", null, null,
				new Intent(this,
						FunctionSpamSmsSwitchActivity.class),
				0, R.layout.setting_function_switch_item_layout_new_style,
				R.drawable.setting_arrow_icon);
		items.add(spamItem);

		// The confirm dialog gets its message through key_message and returns its answer as
		// key_confirm_result.
		Intent dialogIntent = new Intent(this, ConfirmDialogCommon.class);
		dialogIntent.putExtra("key_message", "在桌面创建号码通短信图标？");

		// items.size() is taken before the add, so the index equals this row's position: 3 on
		// KitKat or later, or 1 otherwise. That way onActivityResult looks up this very row. The
		// other rows pass 0, so their results reach items.get(0).
		SwitchItem desktopItem = new SwitchItem(this, null, "创建桌面图标", null,
				new SwitchItem.ItemCallback() {

					@Override
					public void onResult(Intent intent) {

						// A null result or a false answer does nothing; only a confirmed true
						// installs the shortcut.
						if (null != intent
								&& intent.getBooleanExtra("key_confirm_result",
										false)) {
							getString(R.string.app_name_sms);
							ShortcutInstaller installer = new ShortcutInstaller(
									FunctionSmsSwitchActivity.this);
							installer.installMessageShortcut(true);

							final Context context = ServiceLocator.getInstance()
									.getContext();
							Toast.makeText(context, "已创建完“短信图标”快捷方式",
									Toast.LENGTH_LONG).show();

						}
					}

					@Override
					public int getDescriptionRes() {
						// Never used, since refreshDescription needs a non-null initial
						// description and this row has none.
						return 0;
					}

				}, dialogIntent, items.size(),
				R.layout.setting_function_switch_item_layout_new_style,
				R.drawable.setting_arrow_icon);

		items.add(desktopItem);

		return items;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super is not called. A null data intent is ignored, and a missing index falls back to 0.
		// Example: on KitKat or later, the desktop row sends 3 and gets the confirm result. A row
		// that sent 0 reaches toggleItem, which has no callback, so nothing changes.
		if (data != null) {
			int index = data.getIntExtra("key_item_index", 0);
			FunctionItem item = items.get(index);
			item.onResult(data);
		}
	}
}
