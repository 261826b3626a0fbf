/*
 * Adds one number to the blacklist or whitelist by hand. The number field accepts digits up to 35
 * characters, the remark up to 10 characters, and two switches choose call and SMS blocking. The
 * action-bar complete button exists only while the number field is non-empty. Tapping it runs
 * `submit`, which checks the input, saves a `BlacklistEntry` tagged "number" through the manager
 * for the current mode and finishes. The update broadcast is sent afterwards. The intent's "white"
 * flag selects whitelist titles and the `PhoneFilterManager` service.
 */
package com.evrovan.valdatra.app.blacklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgSwitchView2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterManager;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.util.DebugLog;

public class BlackListManualActivity extends BaseActivity implements
		TextWatcher {

	private EditText numberEdit;
	private EditText markEdit;
	private SlgSwitchView2 callSwitch;
	private SlgSwitchView2 smsSwitch;
	private ValdatraActionBar actionBar;
	private boolean whiteMode = false;// 是否是白名单模式
	/**
	 * Resolved lazily by `getManager` and then reused.
	 */
	private PhoneFilterApi manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_manual_layout);

		if (getIntent().getBooleanExtra("white", false)) {
			whiteMode = true;
		}

		actionBar = (ValdatraActionBar) findViewById(R.id.title_actionbar);
		actionBar.bindActivity((FrameLayout) findViewById(R.id.actionbar_mainframe),
				this);
		actionBar.hideRightButton();

		numberEdit = (EditText) findViewById(R.id.number_edit);
		numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		markEdit = (EditText) findViewById(R.id.mark_edit);
		numberEdit.addTextChangedListener(this);
		callSwitch = (SlgSwitchView2) findViewById(R.id.blocked_call);
		smsSwitch = (SlgSwitchView2) findViewById(R.id.blocked_SMS);

		if (whiteMode) {
			callSwitch.setSwitchTitle(getResources().getString(
					R.string.white_call));
			smsSwitch.setSwitchTitle(getResources().getString(R.string.white_sms));
			actionBar.setTitle("添加白名单");
		} else {
			callSwitch.setSwitchTitle(getResources().getString(
					R.string.block_call));
			smsSwitch.setSwitchTitle(getResources()
					.getString(R.string.block_sms));
			actionBar.setTitle("添加黑名单");
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);// 始终显示软键盘

	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(numberEdit.getWindowToken(), 0);
	}

	/**
	 * An empty number only shows a toast and moves focus to the number field, and the screen stays
	 * open.
	 */
	private void submit() {
		String number = numberEdit.getEditableText().toString();
		if (number.equals("")) {
			ToastManager.getInstance().show(R.string.please_enter_number);
			if (!numberEdit.isFocused()) {
				numberEdit.requestFocus();
			}
		} else {
			int type = 0;
			String mark = markEdit.getEditableText().toString().trim();
			// A trimmed remark longer than 10 characters is cut to 10 in the field with the cursor
			// at the end, and nothing is saved. For example, a 12-character remark keeps its first
			// 10 and needs a second tap.
			if (mark.length() > 10) {
				ToastManager.getInstance().show("备注长度不能超过10");
				if (!markEdit.isFocused()) {
					markEdit.requestFocus();
				}
				markEdit.setText(mark.substring(0, 10));
				markEdit.setSelection(10);
			} else {
				try {
					type = getBlockType();
					// Arguments are the number, an empty string, the remark, the switch-derived
					// block type, the current time and the tag "number".
					BlacklistEntry entry = new BlacklistEntry(
							number,
							"",
							mark,
							type,
							System.currentTimeMillis(),
							"number");
					getManager().save(entry);
				} catch (Exception e) {
					DebugLog.log(e.toString());
					this.finish();
				}
				hideKeyboard();
				this.finish();
			}
		}
	}

	/**
	 * Reads the switch widgets directly. The encoding is 1 for call only, 2 for SMS only, 3 for
	 * both and 0 for neither, the same as the detail screen.
	 */
	private int getBlockType() {
		SlgSwitchView2 callSwitch = (SlgSwitchView2) findViewById(R.id.blocked_call);
		boolean block_call = callSwitch.isChecked();
		SlgSwitchView2 smsSwitch = (SlgSwitchView2) findViewById(R.id.blocked_SMS);
		boolean block_sms = smsSwitch.isChecked();

		if (block_call && !block_sms)
			return 1;
		if (!block_call && block_sms)
			return 2;
		if (block_call && block_sms)
			return 3;
		return 0;
	}

	/**
	 * Text over 35 characters is cut to 35 with a toast and the cursor at the end. `setText` runs
	 * this method again with the shortened text.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String numStr = s.toString();
		if (numStr.length() > 35) {
			String msg = getResources().getString(R.string.number_max_tip);
			ToastManager.getInstance().show(msg);
			String shortNum = numStr.substring(0, 35);
			numberEdit.setText(shortNum);
			numberEdit.setSelection(35);
		}

		// Empty text removes the complete button. Every other change installs a fresh click
		// handler.
		if (numStr.length() == 0) {
			actionBar.hideRightButton();
		} else {
			actionBar.setRightButton(R.drawable.navigation_icon_complete,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Resets the shared `BlackListViewState.position` to 0. The broadcast
							// goes out after `submit`, even when `submit` only showed a warning.
							BlackListViewState.position = 0;
							submit();
							Intent intent = new Intent();
							intent.setAction("BLACKLIST_DETAIL_UPDATE_ACTION");
							BlackListManualActivity.this
									.sendBroadcast(intent);
						}
					});
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	private PhoneFilterApi getManager() {
		if (manager == null) {
			if (whiteMode) {
				manager = (PhoneFilterApi) ServiceLocator.getInstance().getService(
						PhoneFilterManager.class);
			} else {
				manager = ServiceLocator.getInstance().getService(
						PhoneFilterApi.class);
			}
		}
		return manager;
	}
}
