/*
 * Lets the user pick one of the saved accounts passed in the launching intent and logs in with it
 * through SessionManager. A row tap reaches loginAccount, which blocks further taps and calls
 * loginWithAccount; its callback posts numbered messages to ChooseAccountHandler, which runs the
 * follow-up steps on the main thread. On success the row shows its completion image, and 500 ms
 * later the stored loginResult is delivered and the activity finishes. On failure the account is
 * logged out and dropped from the list, and a fresh login flow is started. Back and the title's
 * return button both deliver a fixed cancel result and finish.
 */
package cm.pass.sdk.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cm.pass.sdk.auth.AuthResultBuilder;
import cm.pass.sdk.auth.AuthnHelper;
import cm.pass.sdk.callback.AuthCallback;
import cm.pass.sdk.model.Account;
import cm.pass.sdk.utils.LoginUtils;
import cm.pass.sdk.utils.NetworkUtils;
import cm.pass.sdk.utils.ResourceHelper;
import cm.pass.sdk.utils.SessionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChooseAccountActivity extends BaseActivity {
	protected static final String TAG = ChooseAccountActivity.class.getSimpleName();

	private Context context;

	private ListView listView;
	private AccountAdapter adapter;
	private TextView exceptionText;

	private TextView titleNameText;
	private TextView titleSwitchButton;
	private Button titleReturnButton;
	
	private ChooseAccountHandler handler;

	/**
	 * Replaced by the intent's list when extras exist; the adapter holds this same list object, so
	 * removeAccount's removal and loginAccount's lookups by position stay in step with the rows
	 * drawn.
	 */
	private List<Account> accounts = new ArrayList<Account>();
	private LinearLayout exceptionLayout;
	private String appId = "", appKey = "";
	/**
	 * Holds the success result between the login callback and reportLoginResult, which delivers it
	 * 500 ms later.
	 */
	private JSONObject loginResult = null;
	private String loginType;
	private String sessionId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras and the adapter must exist before initLayout, which attaches the adapter to the
		// list view.
		readIntentExtras();
		initLayout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations rebuild the layout with setContentView; the adapter and account list
		// are fields and are reused, so selection and loading state carry over to the new views.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 切换到横屏
			refreshLayout();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 切换到竖屏
			refreshLayout();
		}
	}

	private void refreshLayout() {
		initLayout();
	}

	private void readIntentExtras() {
		context = this;
		// Runs before initLayout's setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		handler = new ChooseAccountHandler(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			accounts = (List<Account>) extras.getSerializable("key_accounts");
			appId = extras.getString("KEY_APPID");
			appKey = extras.getString("KEY_APPKEY");
			loginType =  extras.getString("key_logintype");
			sessionId = extras.getString("key_sessionid");
		}
		// Created once; every layout rebuild reattaches this same instance.
		adapter = new AccountAdapter(context, accounts);
	}

	private void initViews() {
		titleNameText = (TextView) findViewById(ResourceHelper.getViewId(this, "umcsdk_title_name_text"));
		titleSwitchButton = (TextView) findViewById(ResourceHelper.getViewId(this, "umcsdk_title_switch_button"));
		titleReturnButton = (Button) findViewById(ResourceHelper.getViewId(this, "umcsdk_title_return_button"));
		try {
			titleNameText.setText(getString(ResourceHelper.getStringId(context, "umcsdk_login")) 
					+ getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(getPackageName(), 0)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		titleReturnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel result goes through SessionManager before finishing, so the waiting
				// caller still gets an answer.
				JSONObject result = AuthResultBuilder.buildResult("102121", "", "", "", "auth_code", "");
				SessionManager.getInstance(context).deliverResult(result);
				cancelAndFinish();
			}
		});

		titleSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the LoginUtils login flow with the same app credentials and an empty text
				// argument; this screen is not finished here.
				LoginUtils.startLogin(context, appId, appKey, "");
			}
		});
	}

	protected void initLayout() {
		setContentView(ResourceHelper.getLayoutId(this, "umcsdk_account"));
		initViews();
		listView = (ListView) findViewById(ResourceHelper.getViewId(this, "umcsdk_account_listview"));
		exceptionText = (TextView) findViewById(ResourceHelper.getViewId(this, "umcsdk_exception_text"));
		exceptionLayout = (LinearLayout) findViewById(ResourceHelper.getViewId(this, "umcsdk_exception_layout"));
		
		listView.setAdapter(adapter);
		
		// Re-set on every rebuild; it looks up the tapped account in the same list the adapter
		// draws, so positions match.
		adapter.setOnItemClickListener(new AccountAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				loginAccount(accounts.get(position));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a repeat sequence reports a cancel. Returning true for every key
		// skips the default handling, so Back never closes the screen without the cancel result.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			JSONObject result = AuthResultBuilder.buildResult("102121", "", "", "", "auth_code", "");
			SessionManager.getInstance(context).deliverResult(result);
			cancelAndFinish();
		}
		return true;
	}

	private void loginAccount(final Account account) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// With no network the selection is cleared at once, stopping the row's indicator, and
			// the error banner shows for 5 seconds.
			adapter.setSelectedPosition(-1);
			showError(getString(ResourceHelper.getStringId(context, "umcsdk_network_error")));
		} else {
			// Taps stay blocked until the callback re-enables them, so a second login cannot start
			// while one runs.
			adapter.setClickable(false);
			final AuthCallback callback = new AuthCallback() {
				@Override
				public void onAuthResult(boolean resultFlag, String varifyResultCode, String token, String openId, String operatorType, String phoneNumber, 
						String compareStatus, String bindingId, String compareTime, String randomEncKey, String randomIv, String securityTel) {
					// UI work is posted to the handler rather than done here, so view changes run
					// on the thread that owns the handler.
					adapter.setClickable(true);
					if (resultFlag) {
						loginResult = AuthResultBuilder.buildResult(varifyResultCode, operatorType, openId, phoneNumber, token, bindingId);
						// Message 4 starts prepareLoginResult.
						handler.sendEmptyMessage(4);
					} else {
						Message removeAccount = handler.obtainMessage();
						removeAccount.what = 1;
						// The failed account travels in obj so removeAccount knows which entry to
						// drop.
						removeAccount.obj = account;
						removeAccount.sendToTarget();
					}
				}
			};
			SessionManager.getInstance(context).loginWithAccount(appId, appKey, loginType, sessionId, account, callback);
		}
	}

	private void prepareLoginResult() {
		adapter.setLoadingComplete(true);
		// The 500 ms delay keeps the completion image visible before message 5 delivers the result
		// and finishes.
		handler.sendEmptyMessageDelayed(5, 500);
	}

	private void reportLoginResult() {
		SessionManager.getInstance(context).deliverResult(loginResult);
		cancelAndFinish();
		// The result is delivered and the screen finished before the session is released.
		SessionManager.getInstance(context).release();
	}

	protected void removeAccount(Account account) {
		// Logs the failed account out before dropping it from the shared list.
		AuthnHelper.getInstance(context).logOut(account.getAccountName());
		accounts.remove(account);

		// An emptied list closes this screen; otherwise setAccounts redraws the rows and clears
		// the selection.
		if (accounts.size() <= 0) {
			cancelAndFinish();
		} else {
			adapter.setAccounts(accounts);
		}
		
		// The retry depends on the account type. A primary account restarts the session login with
		// the same sessionId; any other account restarts the general flow with a login-failure
		// message. The retry runs even when the screen was just finished.
		if (LoginUtils.isPrimaryAccount(account.getType())) {
			LoginUtils.startSessionLogin(context, appId, appKey, true, sessionId);
		} else {
			LoginUtils.startLogin(context, appId, appKey, getString(ResourceHelper.getStringId(context, "umcsdk_login_failure")));
		}
	}
	
	private void showError(String message) {
		exceptionText.setText(message);
		exceptionLayout.setVisibility(View.VISIBLE);
		// Message 3 hides the banner 5 seconds later.
		handler.sendEmptyMessageDelayed(3, 5000);
	}

	private void hideError() {
		exceptionText.setText("");
		exceptionLayout.setVisibility(View.GONE);
	}

	protected void cancelAndFinish() {
		// Removes itself from SessionManager's tracked activities before finishing.
		SessionManager.getInstance(context).removeActivity(this);
		this.finish();
	}

	/**
	 * Static and holding only a WeakReference, so delayed messages do not keep a finished activity
	 * alive; messages that arrive after it is collected are dropped.
	 */
	static class ChooseAccountHandler extends Handler {
		WeakReference<ChooseAccountActivity> activityRef;
		
		ChooseAccountHandler(ChooseAccountActivity activity) {
			activityRef = new WeakReference<ChooseAccountActivity>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			ChooseAccountActivity activity = activityRef.get();
			if (activity != null) {
				// Message codes: 1 removes a failed account, 3 hides the error, 4 shows
				// completion, and 5 delivers the result and finishes; any other code is ignored.
				switch (message.what) {
				case 1:
					activity.removeAccount((Account) message.obj);
					break;
				case 3:
					activity.hideError();
					break;
				case 4:
					activity.prepareLoginResult();
					break;
				case 5:
					activity.reportLoginResult();
					break;
				}
			}
		}
	}
}
