/*
 * Adds a prefix rule to the blacklist. The user types up to 35 digits, and `submit` saves a
 * `BlacklistEntry` tagged "regex" whose third argument is the prefix followed by "*". The call and
 * SMS switches give the block type, with the same encoding as the other screens. The complete
 * button exists only while the field is non-empty. Saving always goes through the `PhoneFilterApi`
 * service, because this screen has no whitelist mode. Tapping the button saves, finishes and sends
 * the update broadcast.
 */
package com.evrovan.valdatra.app.blacklist;

import android.app.Activity;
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
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgSwitchView2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.util.DebugLog;

public class BlackListRegexActivity extends Activity implements TextWatcher {

	private EditText numberEdit;
	private SlgSwitchView2 callSwitch;
	private SlgSwitchView2 smsSwitch;
	private ValdatraActionBar actionBar;
	private PhoneFilterApi manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_regex_layout);

		actionBar = (ValdatraActionBar) findViewById(R.id.title_actionbar);
		actionBar.bindActivity((FrameLayout) findViewById(R.id.actionbar_mainframe),
				this);
		actionBar.hideRightButton();
		numberEdit = (EditText) findViewById(R.id.number_edit);
		numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		numberEdit.addTextChangedListener(this);
		callSwitch = (SlgSwitchView2) findViewById(R.id.blocked_call);
		smsSwitch = (SlgSwitchView2) findViewById(R.id.blocked_SMS);
		callSwitch.setSwitchTitle(getResources().getString(R.string.block_call));
		smsSwitch.setSwitchTitle(getResources().getString(R.string.block_sms));

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);// 始终显示软键盘

	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(numberEdit.getWindowToken(), 0);
	}

	/**
	 * An empty prefix shows a toast and moves focus to the field. Otherwise the rule is saved and
	 * the screen closes.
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
			try {
				type = getBlockType();
				// For example, typing "0755" stores "0755" as the number and "0755*" as the third
				// argument.
				BlacklistEntry entry = new BlacklistEntry(
						number,
						"",
						number + "*",
						type,
						System.currentTimeMillis(),
						"regex");
				getManager().save(entry);
			} catch (Exception e) {
				DebugLog.log(e.toString());
				this.finish();
			}
			hideKeyboard();
			this.finish();
		}
	}

	/**
	 * Reads the switch widgets directly: 1 for call only, 2 for SMS only, 3 for both, 0 for
	 * neither.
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
	 * Input over 35 characters is cut to 35 with a toast, and `setText` runs this method again.
	 * Empty input removes the complete button, and any other change installs it again.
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

		if (numStr.length() == 0) {
			actionBar.hideRightButton();
		} else {
			actionBar.setRightButton(R.drawable.navigation_icon_complete,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Resets the shared list position to 0 before saving. The broadcast
							// follows even if `submit` rejected an empty prefix.
							BlackListViewState.position = 0;
							submit();
							Intent intent = new Intent();
							intent.setAction("BLACKLIST_DETAIL_UPDATE_ACTION");
							BlackListRegexActivity.this.sendBroadcast(intent);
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

	/**
	 * Always the `PhoneFilterApi` service, resolved on first use and then reused.
	 */
	private PhoneFilterApi getManager() {
		if (manager == null) {
			manager = ServiceLocator.getInstance().getService(
					PhoneFilterApi.class);
		}
		return manager;
	}
}
