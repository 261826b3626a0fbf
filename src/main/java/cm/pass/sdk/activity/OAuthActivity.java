/*
 * Provides login with a phone number plus a second field, with an optional SMS code request and a
 * 60-second resend countdown. Network callbacks only update fields and post numbered messages to
 * the static OAuthHandler, whose handleMessage performs the matching UI step on the main thread
 * and also drives the countdown ticks. Because a rotation rebuilds the whole layout through
 * initViews, screen state lives in fields (phoneNumber, password, countdown, submitting,
 * smsCodeSent, errorMessage), and initViews replays it onto the new views. A successful
 * SessionManager.smsLogin shows a completion image for 500 ms, then delivers authResult and
 * finishes; Back and the title's return button deliver a cancel result instead.
 */
package cm.pass.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.pass.sdk.auth.AuthResultBuilder;
import cm.pass.sdk.auth.TokenListener;
import cm.pass.sdk.callback.AuthCallback;
import cm.pass.sdk.callback.SmsCallback;
import cm.pass.sdk.utils.DeviceInfo;
import cm.pass.sdk.utils.LoginUtils;
import cm.pass.sdk.utils.NetworkUtils;
import cm.pass.sdk.utils.ResourceHelper;
import cm.pass.sdk.utils.SessionManager;
import cm.pass.sdk.utils.SmsCodeRequest;
import cm.pass.sdk.widget.LoadingImageVIew;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class OAuthActivity extends BaseActivity {

	protected static final String TAG = OAuthActivity.class.getSimpleName();

	private Context context;

	private TextView errorText;

	private EditText accountInput;
	private EditText passwordInput;
	private Button smsCodeButton;

	private RelativeLayout loginButton;
	private TextView loginText;
	private LoadingImageVIew loadingView;
	private LinearLayout errorLayout;
	private LinearLayout capabilityLayout;
	private CheckBox capabilityCheckBox;

	private TextView titleNameText;
	private TextView titleSwitchButton;
	private Button titleReturnButton;

	private String errorMessage;
	private String phoneNumber = "", password = "";
	private String appId, appKey;
	/**
	 * Parsed from the SmsCodeRequest reply; when non-empty the capability row is shown, and it is
	 * sent with the login only when the checkbox is ticked.
	 */
	private String capabilityInfo = "";
	/**
	 * Filled by the SmsCodeRequest callback and sent with smsLogin; it stays empty if that
	 * callback has not yet run.
	 */
	private String authCode = "";

	/**
	 * Seconds left before the code button is re-enabled; a value of 0 or less ends the countdown
	 * at its next tick.
	 */
	private int countdown = 0;
	/**
	 * True from submitLogin until the auth callback. Rebuilds read it to restore the locked look,
	 * and the countdown reads it to keep the code button disabled.
	 */
	private boolean submitting = false;
	/**
	 * True while a countdown runs. setLoginInProgress and initViews read it to decide whether the
	 * code button may be re-enabled.
	 */
	private boolean smsCodeSent = false;

	/**
	 * Static, but each onCreate replaces it with a handler bound to the current activity.
	 */
	private static OAuthHandler handler = null;
	private Dialog progressDialog;
	private JSONObject authResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntentExtras();
		initViews();
	}

	private void readIntentExtras() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this;
		handler = new OAuthHandler(this);
		appId = getIntent().getStringExtra("KEY_APPID");
		appKey = getIntent().getStringExtra("KEY_APPKEY");
		// The initial banner text comes from the intent; a missing network replaces it, so the
		// first layout shows the network error.
		errorMessage = getIntent().getStringExtra("KEY_DESC");
		if (!NetworkUtils.isNetworkAvailable(context)) {
			errorMessage = getString(ResourceHelper.getStringId(context, "umcsdk_network_error"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //切换到横屏
			// Both orientations copy the trimmed input into fields and then rebuild, since
			// setContentView discards the typed text.
			restoreInputs();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { //切换到竖屏
			restoreInputs();
		}
		super.onConfigurationChanged(newConfig);
	}

	private void restoreInputs() {
		phoneNumber = accountInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		initViews();
	}

	private void setLoginInProgress(boolean isLoginInProgress) {
		if (isLoginInProgress) {
			// While submitting, the inputs, checkbox, login button and code button are all locked,
			// so nothing changes under the running request.
			loginText.setText(ResourceHelper.getStringId(this.context, "umcsdk_login_ing")); 
			loadingView.startLoading();

			loginButton.setClickable(false);
			capabilityCheckBox.setClickable(false);
			accountInput.setEnabled(false);
			passwordInput.setEnabled(false);
			smsCodeButton.setClickable(false);
		} else {
			loginText.setText(ResourceHelper.getStringId(this.context, "umcsdk_login")); 
			loadingView.stopLoading();

			loginButton.setClickable(true);
			capabilityCheckBox.setClickable(true);
			accountInput.setEnabled(true);
			passwordInput.setEnabled(true);
			smsCodeButton.setClickable(true);
			// When unlocking, the code button is re-enabled only if no countdown runs; during a
			// countdown it stays disabled until tickSmsCountdown ends it.
			if (!smsCodeSent && !smsCodeButton.isEnabled()) {
				smsCodeButton.setEnabled(true);
				smsCodeButton.setTextColor(Color.parseColor("#0086d0"));
			}
		}
	}

	private void initTitleBar()  {
		titleNameText = (TextView) findViewById(ResourceHelper.getViewId(this, "umcsdk_title_name_text"));
		titleSwitchButton = (TextView) findViewById(ResourceHelper.getViewId(this, "umcsdk_title_switch_button"));
		titleReturnButton = (Button) findViewById(ResourceHelper.getViewId(this, "umcsdk_title_return_button"));

		// 设置中心标题为：登录文字 + 应用名称
		try {
			titleNameText.setText(getString(ResourceHelper.getStringId(context, "umcsdk_login")) 
					+ getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(getPackageName(), 0)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		titleSwitchButton.setVisibility(View.GONE);

		// 点击返回取消登录
		titleReturnButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Cancelling sends a fixed result code through SessionManager before finishing, so
				// the caller is answered.
				authResult = AuthResultBuilder.buildResult("102121", "", "", "", "用户取消登录","" );
				SessionManager.getInstance(context).deliverResult(authResult);
				cancelAndFinish();
			}
		});
	}

	private void initViews() {
		setContentView(ResourceHelper.getLayoutId(this, "umcsdk_oauth"));

		initTitleBar();

		accountInput = (EditText) findViewById(ResourceHelper.getViewId(this, "umcsdk_oauth_account"));
		passwordInput = (EditText) findViewById(ResourceHelper.getViewId(this, "umcsdk_oauth_passwd"));
		smsCodeButton = (Button) findViewById(ResourceHelper.getViewId(this, "umcsdk_smscode_btn"));
		loginButton = (RelativeLayout) findViewById(ResourceHelper.getViewId(this, "umcsdk_login_btn"));
		loginText = (TextView) findViewById(ResourceHelper.getViewId(this, "umcsdk_login_text"));
		errorText = (TextView) findViewById(ResourceHelper.getViewId(this, "umcsdk_exception_text"));
		loadingView = (LoadingImageVIew) findViewById(ResourceHelper.getViewId(this, "umcsdk_waitbar"));
		errorLayout = (LinearLayout) findViewById(ResourceHelper.getViewId(this, "umcsdk_exception_layout"));
		capabilityLayout = (LinearLayout) findViewById(ResourceHelper.getViewId(this, "umcsdk_capaids_layout"));
		capabilityCheckBox = (CheckBox) findViewById(ResourceHelper.getViewId(this, "umcsdk_capability_checkbox"));

		loginText.setText(ResourceHelper.getStringId(context, "umcsdk_login"));
		accountInput.setText(phoneNumber);
		passwordInput.setText(password);
		// Starts enabled only when both restored fields are non-empty. The watchers then keep it in
		// step with both trimmed fields.
		loginButton.setEnabled(!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password));
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitLogin();
			}
		});
		smsCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press also fires a separate SmsCodeRequest for the capability data. It runs
				// even when requestSmsCode rejected the input, using the phoneNumber that method
				// just trimmed.
				requestSmsCode();
				requestCapabilityInfo();
			}
		});
		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Also refreshes the saved password, so a rotation restores the latest text.
				password = passwordInput.getText().toString().trim();
				loginButton.setEnabled(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(s.toString().trim()));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Also refreshes the saved phone number for the same reason.
				phoneNumber = accountInput.getText().toString().trim();
				loginButton.setEnabled(!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(s.toString().trim()));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		// Replays the saved state onto the fresh views: pending error, capability row visibility
		// through message 6, the locked look, and the countdown label.
		showError(); 
		handler.sendEmptyMessage(6);
		setLoginInProgress(submitting);
		if (smsCodeSent) {
			smsCodeButton.setEnabled(false);
			smsCodeButton.setTextColor(Color.parseColor("#c5c4c4"));
			// Example: rotating with countdown at 42 labels the button "42" plus the wait text.
			// The tick chain continues because it reaches the new views through the fields
			// initViews just reassigned.
			smsCodeButton.setText(countdown + getString(ResourceHelper.getStringId(context, "umcsdk_smscode_wait_time")));
		}
	}

	private void requestSmsCode() {
		phoneNumber = accountInput.getText().toString().trim();
		// Only non-empty, all-digit input starts a request; anything else shows the phone-number
		// error.
		if (!TextUtils.isEmpty(phoneNumber) && TextUtils.isDigitsOnly(phoneNumber)) {
			smsCodeButton.setEnabled(false);
			smsCodeButton.setTextColor(Color.parseColor("#c5c4c4"));

			smsCodeSent = true;
			countdown = 60;
			smsCodeButton.setText(countdown + getString(ResourceHelper.getStringId(context, "umcsdk_smscode_wait_time")));
			// The first tick fires at once, so the label drops from 60 to 59 immediately. It then
			// drops once a second, and the button is reset on the tick that takes 1 to 0, about 59
			// seconds later.
			handler.sendEmptyMessageDelayed(2, 0);

			SessionManager.getInstance(context).requestSmsCode(appId, phoneNumber, "2", new TokenListener() {
				@Override
				public void onGetTokenComplete(JSONObject success) {
					try {
						String resultCode = success.getString("resultcode");
						// "000" leaves the countdown running; any other code sets an error and
						// ends the countdown.
						if (!"000".equals(resultCode)) {
							if (success.has("resultdesc")) {
								errorMessage = success.getString("resultdesc");
							} else {
								errorMessage = getString(ResourceHelper.getStringId(context, "umcsdk_getsmscode_failure"));
							}
							// These two codes replace the server's text with the phone-number
							// message.
							if ("108".equals(resultCode) || "102".equals(resultCode)) {
								errorMessage = getString(ResourceHelper.getStringId(context, "umcsdk_phonenumber_failure"));
							}
							// With countdown at 0, the next tick (at most a second away) goes to
							// -1 and resets the button instead of counting on.
							countdown = 0;
							// Message 4 shows the banner, falling back to a fixed timeout text
							// when errorMessage is empty.
							handler.sendEmptyMessage(4);
						}
					} catch (Exception e) {
						// A reply without "resultcode" makes org.json throw; the exception is only
						// printed and nothing is shown.
						e.printStackTrace();
					}
				}
			});
		} else {
			errorMessage = getString(ResourceHelper.getStringId(context, "umcsdk_phonenumber_failure"));
			showError(); 
		}
	}

	private void requestCapabilityInfo() {
		SmsCodeRequest smsCodeRequest = new SmsCodeRequest();
		smsCodeRequest.request(appId, phoneNumber, DeviceInfo.getInstance(context).getDeviceId(), "", new SmsCallback() {
			@Override
			public void onResult(boolean success, String resultCode, String resultDesc, String code, String capabilities) {
				// Both values are overwritten whatever success reports; message 6 then shows the
				// capability row only if the parsed info is non-empty.
				authCode = code;
				capabilityInfo = LoginUtils.parseCapabilities(capabilities);
				handler.sendEmptyMessage(6);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every Back press, repeats included, delivers a cancel result and finishes; returning
		// true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			authResult = AuthResultBuilder.buildResult("102121", "", "", "", "用户取消登录", "");
			SessionManager.getInstance(context).deliverResult(authResult);
			cancelAndFinish();
		}
		return true;
	}

	private void submitLogin() {
		phoneNumber = accountInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		// Set before locking the UI, so a rotation during the request rebuilds the screen still
		// locked.
		submitting = true;
		setLoginInProgress(submitting);
		final AuthCallback callback = new AuthCallback() {
			@Override
			public void onAuthResult(boolean resultFlag, String varifyResultCode, String token, String openId, String operatorType, String phoneNumber, String compareStatus, String bindingId, String compareTime, String randomEncKey, String randomIv, String securityTel) {
				submitting = false;
				// Zeroing the countdown on any outcome ends a running countdown at its next tick.
				countdown = 0;
				if (resultFlag) {
					authResult = AuthResultBuilder.buildResult(varifyResultCode, operatorType, openId, phoneNumber, token, bindingId);
					handler.sendEmptyMessage(7);
				} else {
					// Message 1 redraws the unlocked state and shows this message.
					errorMessage = getLoginErrorMessage(varifyResultCode);
					handler.sendEmptyMessage(1);
				}
			}
		};
		// The capability info goes out only when the box is ticked. authCode is empty if the code
		// request's callback has not returned.
		SessionManager.getInstance(context).smsLogin(appId, appKey, phoneNumber, password, authCode,  (capabilityCheckBox.isChecked() ? capabilityInfo:""), callback);
	}

	private String getLoginErrorMessage(String errorCode) {
		// Example: "104" gives the SMS-code error, "701" or any other code starting with "70"
		// gives the open-API error, and anything else gives the general failure text.
		if ("104".equals(errorCode)) {
			return getString(ResourceHelper.getStringId(context, "umcsdk_smscode_error"));
		} else if (errorCode.startsWith("70")) {
			return getString(ResourceHelper.getStringId(context, "umcsdk_openapi_error"));
		} else {
			return getString(ResourceHelper.getStringId(context, "umcsdk_smslogin_failure"));
		}
	}

	private void showLoginSuccess() {
		loadingView.showComplete(ResourceHelper.getDrawableId(context, "umcsdk_load_complete_w"));
		loginText.setText(ResourceHelper.getStringId(context, "umcsdk_login_success"));
		// The 500 ms delay keeps the completion image visible before message 8 delivers the result
		// and finishes.
		handler.sendEmptyMessageDelayed(8, 500);
	}

	private void finishWithResult() {
		SessionManager.getInstance(context).deliverResult(authResult);
		cancelAndFinish();
		// The result is delivered and the screen finished before the session is released.
		SessionManager.getInstance(context).release();
	}

	private void cancelAndFinish() {
		// Any showing dialog is dismissed before finishing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		SessionManager.getInstance(context).removeActivity(this);
		this.finish();
	}

	/**
	 * Used after a failed login: unlocks the inputs because submitting is now false, and shows the
	 * new error.
	 */
	private void refreshLoginState() {
		setLoginInProgress(submitting);
		showError();
	}

	private void tickSmsCountdown() {
		countdown--;
		if (countdown > 0) {
			smsCodeButton.setText(countdown + getString(ResourceHelper.getStringId(context, "umcsdk_smscode_wait_time")));
			handler.sendEmptyMessageDelayed(2, 1000);
		} else {
			smsCodeButton.setText(getString(ResourceHelper.getStringId(context, "umcsdk_get_sms_code")));
			smsCodeSent = false;
			// During a login the button stays disabled; setLoginInProgress(false) re-enables it
			// later, because smsCodeSent is now false.
			if (!submitting) {
				smsCodeButton.setEnabled(true);
				smsCodeButton.setTextColor(Color.parseColor("#0086d0"));
			}
		}
	}

	private void showError() {
		// An empty message shows nothing. Since hideError clears the field, later rebuilds do not
		// bring back a banner that already timed out.
		if (!TextUtils.isEmpty(errorMessage)) {
			errorText.setText(errorMessage);
			errorLayout.setVisibility(View.VISIBLE);
			// Message 3 hides the banner 5 seconds later.
			handler.sendEmptyMessageDelayed(3, 5000);
		}
	}

	private void hideError() {
		errorText.setText("");
		// Clearing the field matters because initViews replays errorMessage on every rebuild.
		errorMessage = "";
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * Static with a WeakReference, so delayed countdown and banner messages do not keep a finished
	 * activity alive; messages that arrive after it is collected are dropped.
	 */
	protected static class OAuthHandler extends Handler {
		WeakReference<OAuthActivity> activityRef;

		OAuthHandler(OAuthActivity activity) {
			activityRef = new WeakReference<OAuthActivity>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			OAuthActivity activity = activityRef.get();
			if (activity != null) {
				// Message codes: 1 restores the login state, 2 ticks the countdown, 3 hides the
				// error, 4 shows a request error, 6 sets the capability row, 7 shows success, and
				// 8 delivers the result and finishes; any other code is ignored.
				switch (message.what) {
				case 1:
					activity.refreshLoginState();
					break;
				case 2:
					activity.tickSmsCountdown();
					break;
				case 3:
					activity.hideError();
					break;
				case 4:
					activity.errorMessage = TextUtils.isEmpty(activity.errorMessage) ? "请求超时!" : activity.errorMessage;
					activity.showError();
					break;
				case 6:
					// The capability row is visible only when capabilityInfo is non-empty.
					activity.capabilityLayout.setVisibility(TextUtils.isEmpty(activity.capabilityInfo) ? View.GONE : View.VISIBLE);
					break;
				case 7:
					activity.showLoginSuccess();
					break;
				case 8:
					activity.finishWithResult();
					break;
				}
			}
		}
	}
}
