/*
 * Shows one blacklist or whitelist entry taken from the launching intent, and lets the user switch
 * call and SMS blocking, edit the entry's remark (`phoneMark`), share a plain digit number, or
 * delete the entry after a confirmation dialog. The intent's "white" flag picks whitelist mode,
 * which changes switch titles, the delete wording and the filter service that `getManager`
 * resolves. The two switch flags map to and from `entry.blockedType`: 0 is none, 1 is call, 2 is
 * SMS and 3 is both. `loadSwitchState` reads that value and `computeBlockType` writes it back
 * before each update. Saves, remark updates and deletes each send a
 * "BLACKLIST_DETAIL_UPDATE_ACTION" broadcast.
 */
package com.evrovan.valdatra.app.blacklist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgSwitchView2;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.KeyboardUtil;
import com.evrovan.valdatra.app.util.ShareUtil;
import com.evrovan.util.ViewUtil;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterManager;
import com.evrovan.valdatra.framework.telephony.NumberLookup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlackListDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code of the delete confirmation dialog. `onActivityResult` tells it apart from
	 * `editRequestCode` (1), so the two values must stay different.
	 */
	private final int deleteRequestCode = 1234;
	private SlgSwitchView2 callSwitch = null;
	private SlgSwitchView2 smsSwitch = null;
	/**
	 * Both flags default to true, which is what the switches show when no entry was passed. Switch
	 * clicks flip them and `computeBlockType` encodes them.
	 */
	private boolean blockCall = true;
	private boolean blockSms = true;
	TextView numberText = null;
	private LinearLayout markContainer = null;
	InputMethodManager inputMethodManager = null;
	private FrameLayout actionbarFrame = null;
	private ValdatraActionBar actionBar = null;
	private boolean whiteMode = false; // 是否为白名单模式
	private BlacklistEntry entry;
	/**
	 * Resolved lazily by `getManager` and then reused, so `whiteMode` must be final before the
	 * first call.
	 */
	private PhoneFilterApi manager;

	private ImageView editCommitButton, editDefaultButton;
	private EditText commentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist_detail_layout);

		if (getIntent().getBooleanExtra("white", false)) {
			whiteMode = true;
		}

		numberText = (TextView) findViewById(R.id.detail_list_num);
		editDefaultButton = (ImageView) findViewById(R.id.blacklist_edit_default);
		editDefaultButton.setOnClickListener(this);
		editDefaultButton.setImageResource(R.drawable.black_list_edit_icon);
		editCommitButton = (ImageView) findViewById(R.id.blacklist_edit_commit);
		editCommitButton.setOnClickListener(this);
		editCommitButton.setImageResource(R.drawable.blacklist_icon_edit_commit_bg);
		editCommitButton.setVisibility(View.GONE);
		editDefaultButton.setVisibility(View.VISIBLE);
		commentEdit = (EditText) findViewById(R.id.blacklist_comment);
		commentEdit.clearFocus();
		commentEdit.setOnClickListener(this);
		setEditable(commentEdit, false);
		commentEdit.setTextColor(Color.parseColor("#828282"));
		markContainer = (LinearLayout) findViewById(R.id.mark_container);

		// A missing extra or a failed cast leaves `entry` null. The code after this checks for
		// null before using it.
		try {
			entry = (BlacklistEntry) getIntent().getSerializableExtra("data");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (entry != null) {
			// `remark` must be non-null here. The number kinds show the phone number, and
			// "regionmain" hides the mark row as well. Every other kind shows `phoneName` without
			// a mark row.
			if (entry.remark.equals("number") || entry.remark.equals("contact")
					|| entry.remark.equals("regex") || entry.remark.equals("regionmain")) {
				refreshComment();
				numberText.setText(entry.phoneNumber);
				if (!entry.remark.equals("regionmain")) {
					markContainer.setVisibility(View.VISIBLE);
				} else {
					markContainer.setVisibility(View.GONE);
				}
			} else {
				markContainer.setVisibility(View.GONE);
				numberText.setText(entry.phoneName);
			}
		}


		if (entry != null) {
			((TextView) findViewById(R.id.detail_list_time)).setText(TimeFormatter
					.format(entry.time, "MM月dd日 HH:mm"));
		}

		// Fills blockCall and blockSms from entry.blockedType before the switches are set; with no
		// entry both stay true.
		loadSwitchState();
		// The switches are set up after `loadSwitchState` so that their first checked state
		// matches the stored block type.
		callSwitch = (SlgSwitchView2) findViewById(R.id.detail_blocked_call);
		callSwitch.setChecked(blockCall);
		smsSwitch = (SlgSwitchView2) findViewById(R.id.detail_blocked_SMS);
		smsSwitch.setChecked(blockSms);

		String actionBarDeleteTitle;

		if (whiteMode) {
			callSwitch.setSwitchTitle(getResources().getString(
					R.string.white_call));
			smsSwitch.setSwitchTitle(getResources().getString(R.string.white_sms));
			actionBarDeleteTitle = getResources().getString(
					R.string.actionbar_title_delete_white_list_short);
		} else {
			callSwitch.setSwitchTitle(getResources().getString(
					R.string.block_call));
			smsSwitch.setSwitchTitle(getResources()
					.getString(R.string.block_sms));
			actionBarDeleteTitle = getResources().getString(
					R.string.actionbar_title_delete_black_list_short);
		}
		smsSwitch.setSwitchHandler(this);
		callSwitch.setSwitchHandler(this);

		callSwitch.setSwitchHandler(this);
		smsSwitch.setSwitchHandler(this);

		// Sent once per creation, with the extra "action_hide_new_sign_only" set to true.
		Intent intent = new Intent();
		intent.putExtra("action_hide_new_sign_only", true);
		intent.setAction("BLACKLIST_DETAIL_UPDATE_ACTION");
		this.sendBroadcast(intent);

		// The share menu item and the "BL_EX" pingback count appear only when `isShareable`
		// accepts the entry. The delete item receives the opposite flag.
		boolean isTelNumber = true;
		if (!isShareable(entry)) {
			isTelNumber = false;
		}
		if (isTelNumber) {
			PingbackService.getInst().increamentPingBackCount("BL_EX");
		}

		actionBar = (ValdatraActionBar) findViewById(R.id.title_actionbar);
		actionbarFrame = (FrameLayout) findViewById(R.id.actionbar_mainframe);
		actionBar.bindActivity(actionbarFrame, this);

		actionBar.addMenuItem(actionBarDeleteTitle, R.drawable.more_icon_delete,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BlackListDetailActivity.this,
								ConfirmDialogCommon.class);
						if (whiteMode) {
							intent.putExtra("key_message", "确定移除白名单？");
						} else {
							intent.putExtra("key_message", "确定移除黑名单？");
						}
						// The answer arrives in `onActivityResult` under `deleteRequestCode`.
						startActivityForResult(intent, deleteRequestCode);
					}
				}, !isTelNumber);

		if (isTelNumber) {
			actionBar
					.addMenuItem(
							getResources().getString(
									R.string.actionbar_title_share_black_list),
							R.drawable.more_icon_share,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (entry != null)
										ShareUtil.shareBlacklistNumber(BlackListDetailActivity.this,
												entry.phoneNumber);
								}
							}, true);
		}

		commentEdit.addTextChangedListener(commentWatcher);

	}

	/**
	 * Returns false for a null entry, for the kinds "region", "regex" and "regionmain", and for
	 * any number that holds a non-digit. For example, "+8610086" is rejected while "10086" tagged
	 * "number" passes.
	 */
	private boolean isShareable(BlacklistEntry entry) {
		if (entry == null)
			return false;

		boolean isTel = true;

		if (entry.remark.equals("region")
				|| entry.remark.equals("regex")
				|| entry.remark.equals("regionmain")
				|| !isNumeric(entry.phoneNumber)) {
			isTel = false;
		}

		return isTel;
	}

	/**
	 * Matches the whole string against zero or more digits, so "" returns true and "12a" returns
	 * false.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Re-reads `blockedType` every time the screen starts. `saveEntry` keeps that value in sync
	 * with the flags, so the switches show the last saved state.
	 */
	@Override
	protected void onStart() {
		loadSwitchState();
		super.onStart();
		smsSwitch.setChecked(blockSms);
		callSwitch.setChecked(blockCall);

	}

	private void loadSwitchState() {
		if (entry != null) {
			// Any value outside 0 to 3 leaves both flags unchanged.
			switch (entry.blockedType) {
			case 0:
				blockCall = false;
				blockSms = false;
				break;
			case 1:
				blockCall = true;
				blockSms = false;
				break;
			case 2:
				blockCall = false;
				blockSms = true;
				break;
			case 3:
				blockCall = true;
				blockSms = true;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts the change 20 ms later through `numberText`. Exactly one of the commit and edit
	 * buttons is visible afterwards: commit when `visible` is true, edit otherwise.
	 */
	private void toggleEditButtons(final boolean visible) {

		ViewUtil.postDelayed(numberText, 20L, new Runnable() {
			@Override
			public void run() {
				editCommitButton.setVisibility(visible ? View.VISIBLE
						: View.GONE);
				editDefaultButton.setVisibility(visible ? View.GONE
						: View.VISIBLE);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Tapping the field or the edit icon makes the field editable. An empty remark clears the
		// text, and the cursor goes to the end before the keyboard opens.
		case R.id.blacklist_comment:
		case R.id.blacklist_edit_default:
			setEditable(commentEdit, true);
			if (TextUtils.isEmpty(entry.phoneMark)) {
				commentEdit.setText("");
			}
			commentEdit.setSelection(commentEdit.getText().toString().length());
			KeyboardUtil.showSoftInput(BlackListDetailActivity.this, commentEdit);
			break;
		// Stores the trimmed text as the remark. `updateEntry` then persists it and redraws the
		// field from the stored value, so surrounding spaces disappear.
		case R.id.blacklist_edit_commit:
			setEditable(commentEdit, false);
			String content = commentEdit.getText().toString();
			if (content != null) {
				entry.phoneMark = content.trim();
				updateEntry();
			}
			toggleEditButtons(false);
			KeyboardUtil.hideKeyboard(BlackListDetailActivity.this, commentEdit);
			break;
		// Each tap flips the cached flag and saves at once. The switch widget's own checked state
		// is not read.
		case R.id.detail_blocked_SMS:
			blockSms = !blockSms;
			saveEntry();
			break;
		case R.id.blacklist_mark:
			showCommentDialog();
			break;
		case R.id.detail_blocked_call:
			blockCall = !blockCall;
			saveEntry();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		KeyboardUtil.hideKeyboard(this, commentEdit);
	}

	static int editRequestCode = 0x1;

	/**
	 * Opens the dialog in style 4 with a single edit box, limited to 10 characters. It shows a
	 * hint when there is no remark, and otherwise starts from the current remark.
	 */
	private void showCommentDialog() {
		if (entry != null) {
			Intent intent = new Intent(this, ConfirmDialogCommon.class);
			intent.putExtra("key_dialog_style", 4);
			if (TextUtils.isEmpty(entry.phoneMark)) {
				intent.putExtra("key_single_edit_hint",
						"请输入备注信息");
			} else {
				intent.putExtra("key_single_edit_text",
						entry.phoneMark);
			}
			intent.putExtra("key_single_edit_ok_btn_text",
					"完成");
			intent.putExtra("key_single_edit_max_length", 10);
			intent.putExtra(
					"key_single_edit_max_length_tip",
					"备注长度不超过10");
			startActivityForResult(intent, editRequestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with no data intent, or with no entry, are ignored.
		if (data != null && entry != null) {

			if (requestCode == editRequestCode) {
				if (resultCode == Activity.RESULT_OK) {
					String commentStr = data
							.getStringExtra("key_single_edit_result");
					// An empty result is ignored, so this dialog cannot clear an existing remark.
					if (commentStr != null && commentStr.length() > 0) {
						entry.phoneMark = commentStr;
						updateEntry();
					}
				}
			} else if (requestCode == deleteRequestCode) {
				// On confirmation, removes the number through the current mode's manager,
				// broadcasts and closes the screen.
				if (data.getBooleanExtra("key_confirm_result",
						false)) {
					if (entry != null) {
						getManager().remove(entry.phoneNumber);
						Intent intent = new Intent();
						intent.setAction("BLACKLIST_DETAIL_UPDATE_ACTION");
						this.sendBroadcast(intent);
						this.finish();
					}
				}
			}
		}
	}

	/**
	 * In whitelist mode with SMS enabled, this first calls `markHandled` with 2 on the
	 * `PhoneFilterApi` service, passing the lookup result for the number. It does this regardless
	 * of which manager the mode uses, then stores the new block type.
	 */
	private void saveEntry() {
		if (entry != null) {
			if (blockSms && whiteMode) {
				ServiceLocator.getInstance().getService(PhoneFilterApi.class)
						.markHandled(ServiceLocator.getInstance().getService(
								NumberLookup.class).lookupByNumber(entry.phoneNumber), 2);

			}
			// For example, call on and SMS off gives 1.
			entry.blockedType = computeBlockType();
			getManager().update(entry);
			Intent intent = new Intent();
			intent.setAction("BLACKLIST_DETAIL_UPDATE_ACTION");
			this.sendBroadcast(intent);
		}
	}

	/**
	 * Persists remark changes without touching `blockedType`, then refreshes the field and
	 * broadcasts.
	 */
	private void updateEntry() {
		if (entry != null) {
			getManager().update(entry);
			refreshComment();
			Intent intent = new Intent();
			intent.setAction("BLACKLIST_DETAIL_UPDATE_ACTION");
			this.sendBroadcast(intent);
		}
	}

	/**
	 * The inverse of `loadSwitchState`: call alone is 1, SMS alone is 2, both is 3 and neither is
	 * 0.
	 */
	private int computeBlockType() {
		if (blockCall && !blockSms) {
			return 1;
		} else if (!blockCall && blockSms) {
			return 2;
		} else if (blockCall && blockSms) {
			return 3;
		} else {
			return 0;
		}
	}

	/**
	 * Whitelist mode casts the `PhoneFilterManager` service to `PhoneFilterApi`. Blacklist mode
	 * asks for `PhoneFilterApi` directly.
	 */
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

	/**
	 * A null or empty remark shows an empty field.
	 */
	private void refreshComment() {
		if (entry != null) {
			if (entry.phoneMark != null && entry.phoneMark.length() > 0) {
				commentEdit.setText(entry.phoneMark);
			} else {
				commentEdit.setText("");
			}
		}
	}

	/**
	 * Sets both kinds of focusability, so taps cannot focus the field while it is read-only.
	 */
	private void setEditable(EditText editText, boolean editable) {
		if (editText != null) {
			editText.setFocusableInTouchMode(editable);
			editText.setFocusable(editable);
			if (editable) {
				editText.requestFocus();
			} else {
				editText.clearFocus();
			}

		}
	}

	/**
	 * Attached at the end of `onCreate`, after `refreshComment`, so loading the first text does
	 * not show the commit button.
	 */
	private TextWatcher commentWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			// When the text about to change does not equal the stored remark, the commit button is
			// shown.
			if (!(entry.phoneMark != null && entry.phoneMark.equals(s))) {
				toggleEditButtons(true);
			}

			// Text longer than 10 characters is cut to its first 10 and a toast is shown. For
			// example, 12 characters keep the first 10.
			if (s != null && s.length() > 10) {
				commentEdit.setText(s.subSequence(0, 10));
				Toast.makeText(BlackListDetailActivity.this, "备注长度不超过10",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
