/*
 * Switches daily push messages on or off through a server request rather than locally. A click
 * flips the switch at once, cancels any pending request and runs a BackgroundTask that posts an
 * AES-encrypted JSON body carrying the push client id, then decrypts the JSON reply. A loading
 * dialog covers the request, and cancelling the dialog cancels the task. Only a reply whose code
 * is 0 changes the switch and PushNotificationManager; otherwise a retry toast appears. pushTask
 * and progressDialog are shared state, and at most one of each is held at a time.
 */
package com.evrovan.valdatra.app.settingnewstyle;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.notifications.pushnotification.PushNotificationManager;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgSwitchView2;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.core.util.codec.AesCipher;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.udp.push.PushManager;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PushNotificationSwitchActivity extends BaseActivity {
	
	private ValdatraActionBar actionBar;
	private SlgSwitchView2 switchView;

	private int appId;
	private String clientId;
	private BackgroundTask<?> pushTask;
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_notification_setting_layout);

		actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
		actionBar.bindActivity(null, this);

		switchView = (SlgSwitchView2) findViewById(R.id.switch_daily_msg);
		switchView.setBackgroundResource(R.color.WHITE);
		switchView.setChecked(PushNotificationManager.getInstance().isEnabled());

		switchView.setSwitchTitle("每日消息通知");

		switchView.setSwitchHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSwitch();
			}
		});

		initClientInfo();
	}

	private void initClientInfo() {
		// push service app id
		appId = 0;
		// clientId comes from the push SDK and goes into every request body; appId is sent exactly
		// as set here.
		clientId = PushManager.getClientId(this);
	}

	private void toggleSwitch() {
		// targetState is the value the switch is flipped to here, and the request then carries its
		// inverse (allow = !targetState). Example: with the switch unchecked, targetState is true,
		// the switch is set checked, and the body carries allow false, which becomes action 1.
		final boolean wantToBeClicked = !switchView.isChecked();
		final boolean targetState = wantToBeClicked;
		switchView.setCheckedSilently(wantToBeClicked, true);

		// The earlier task and its dialog are dropped first, so only the newest task and dialog
		// are held in the fields.
		cancelPendingTask();

		pushTask = new BackgroundTask() {
			@Override
			protected Object doWork() throws Exception {
				return sendToggleRequest();
			}

			@Override
			protected void onCompletion(Object result, Throwable error,
					boolean isTimeout) {
				onResult((Boolean) result, error, isTimeout);
			}

			// true on success, false on failure
			protected Boolean sendToggleRequest() throws Exception {
				try {
					RequestRegistry registry = RequestRegistry.getInstance();
					RequestBuilder builder = new RequestBuilder(registry.getItem(
							registry.pushBlack).getUrl());
					builder.setSigned(false);
					builder.setIncludeParams(false);
					
					HttpClient2 httpClient = ServiceLocator.getInstance().get(
							HttpClient2.class);
					HttpResponse httpResponse = httpClient.postResponse(builder.build(), 
							buildRequestEntity(!targetState));
					// The reply body is decrypted with the same AesCipher and Base64 flag used to
					// build the request, then read as UTF-8 JSON. Success means the code field
					// equals 0; any exception, including a missing code field, is printed and
					// reported as false.
					byte[] response = EntityUtils.toByteArray(httpResponse.getEntity());
					
					response = AesCipher.decrypt(response, Base64.DEFAULT);
					JSONObject json = JsonUtils
							.parseObject(new String(response, "utf-8"));
					return json != null ? json.getInt("code") == 0 : false;
				} catch (final Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			protected void onResult(final Boolean success, Throwable error,
					boolean isCanceled) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// A null result carries no Boolean, so only the dialog is closed.
				if (success == null) {
					return;
				}

				// On success the switch and the manager's enabled flag are both set to
				// !targetState, the value that was sent to the server, so the UI and the manager
				// match the request.
				if (success) {
					boolean curState = !targetState;
					switchView.setCheckedSilently(curState, true);
					showToast(String.format("已成功%s每日消息通知",
							curState ? "开启" : "关闭"));
					PushNotificationManager.getInstance().setEnabled(curState);
				} else {
					// On failure the switch is left as the click set it, and targetState picks
					// which message is shown.
					showToast(targetState ? "关闭失败\n请稍后重试" : "开启失败\n请稍后重试");
				}
			}
		};
		TaskExecutor.getInstance().submit(pushTask);

		// The dialog is created only after the task is submitted, and wantToBeClicked picks its
		// text.
		progressDialog = new LoadingDialog(this, (wantToBeClicked ? "正在关闭"
				: "正在开启") + "每日消息通知");
		progressDialog.show(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelPendingTask();
			}
		});
	}

	private void cancelPendingTask() {
		if (pushTask != null) {
			pushTask.cancel(true);
			pushTask = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * post runs the toast on the action bar's UI thread, so showToast can be called from the
	 * task's completion callback whatever thread that callback runs on.
	 */
	private void showToast(final String msg) {
		actionBar.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(PushNotificationSwitchActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * allow maps to action 0 and anything else to 1. The JSON bytes use the platform default
	 * charset and are AES-encrypted with the Base64.DEFAULT flag. On any exception null is
	 * returned, and that null is passed straight to postResponse.
	 */
	private ByteArrayEntity buildRequestEntity(boolean allow) {
		try {
			JSONObject json = new JSONObject();
			json.put("appid", appId);
			json.put("clientid", clientId);
			json.put("action", (allow ? 0 : 1));
			byte[] data = json.toString().getBytes();
			return new ByteArrayEntity(AesCipher.encrypt(data, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
