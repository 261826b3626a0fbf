/*
 * Collects a feedback text and a contact and posts them to the feedback endpoint from the request
 * registry. The action-bar submit button stays hidden until both fields hold text. Two watchers
 * keep hasContent and hasContact in step and cap the fields at 140 and 50 characters. On submit, a
 * secret code in the content field is handled first. Otherwise the text goes out on a
 * BackgroundTask under a cancellable loading dialog, tagged if the screen was opened from the
 * phone assistant. A reply containing the success marker shows a repeating thanks toast and closes
 * the screen after a delay; any other outcome shows a short message.
 */
package com.evrovan.valdatra.app.settingnewstyle;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.sg.quaririo.ui.presenter.QuariRioListPresenter;
import com.sg.valdatra.R;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.framework.network.AppInfo;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.setting.SettingEditView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.util.codec.HttpCallback;
import com.evrovan.valdatra.framework.network.RequestBuilder;

import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QuestionBackNewStyle extends BaseActivity {
	private ValdatraActionBar actionBar;
	private SettingEditView contentInput;
	private SettingEditView contactInput;

	/**
	 * Set from the is_from_phone_assist intent extra, which defaults to false.
	 */
	private boolean fromPhoneAssist = false;
	private BackgroundTask<String> submitTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_back_new_layout);

		actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
		actionBar.bindActivity(null, this);

		actionBar.setRightButton(R.drawable.navigation_icon_complete,
				submitClickListener);
		// The button is wired first and then hidden; the watchers show it once both fields are
		// filled.
		actionBar.hideRightButton();

		contentInput = (SettingEditView) findViewById(R.id.question_input);
		contentInput.setIcon(R.drawable.set_opinion_icon_opinion);
		contentInput.setLines(2); // set default lines
		contentInput.addTextWatcher(contentWatcher);

		contactInput = (SettingEditView) findViewById(R.id.question_contact);
		contactInput.setIcon(R.drawable.set_opinion_icon_contact);
		contactInput.setLines(1); // set default lines
		contactInput.setHint("留下您的电话号码，便于我们联系。");
		contactInput.addTextWatcher(contactWatcher);

		if (getIntent() != null) {
			fromPhoneAssist = (Boolean) getIntent().getBooleanExtra("is_from_phone_assist", false);
		}
	}
	
	/**
	 * 如果输入的是暗码，则显示公共参数，返回true
	 * @return
	 */
	private boolean handleSecretCode() {
		boolean isHandled = false;
		if (!TextUtils.isEmpty(contentInput.getEditContent())) {
			String content = contentInput.getEditContent();
			// Only these two exact spellings match, with no trimming, so surrounding spaces make
			// the text ordinary feedback.
			if (content.equals("$HRV$") || content.equals("$hrv$")) {
				contentInput.clearText();
				Toast.makeText(this, RequestBuilder.getCommonParams(), Toast.LENGTH_LONG).show();
				isHandled = true;
			}
		}
		
		return isHandled;
	}
	
	/**
	 * 提交按钮点击监听
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (handleSecretCode()) {
				return;
			}
			submit();
		}
	};

	/**
	 * Both flags must be true for the submit button to show; each watcher sets its own flag and
	 * then checks both.
	 */
	private boolean hasContent = false;
	private boolean hasContact = false;
	
	private TextWatcher contactWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Contact length is measured after trimming, so spaces alone count as empty; content
			// length is taken untrimmed.
			int length = s.toString().trim().length();
			if (length == 0) {
				hasContact = false;
			} else {
				hasContact = true;
			}

			if (hasContact && hasContent) {
				actionBar.showActionImage();
			} else {
				actionBar.hideRightButton();
			}
			
			// 长度判断
			if (length > 50) {
				showMessage("抱歉，最多50字");
				String content = s.toString().substring(0, 50);
				contactInput.setText(content);
			}
		}
	};
	
	private TextWatcher contentWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			int length = s.toString().length();
			if (length == 0) {
				hasContent = false;
			} else {
				hasContent = true;
			}
			
			if (hasContact && hasContent) {
				actionBar.showActionImage();
			} else {
				actionBar.hideRightButton();
			}
			// 长度判断
			if (length > 140) {
				showMessage("抱歉，最多140字");
				String content = s.toString().substring(0, 140);
				contentInput.setText(content);
			}
		}
	};

	// 显示信息
	private void showMessage(String str) {
		ToastManager.getInstance().show(str);
	}

	/**
	 * Empty content only shows a prompt and clears the field; the keyboard is hidden only after a
	 * send has started.
	 */
	private void submit() {
		if (TextUtils.isEmpty(contentInput.getEditContent())) {
			showMessage("请输入反馈意见");
			contentInput.clearText();
		} else {
			if (!fromPhoneAssist) {
				sendFeedback(contentInput.getEditContent(), contactInput.getEditContent());
			} else {
				// From the phone assistant, the content gets a tag prefix and the contact gets "|"
				// plus the bound number when there is one. For example, contact 123 with bound
				// number 456 gives "123|456", while an empty bound number leaves "123".
				String phoneNum = QuariRioListPresenter.bindNumber(this);
			  sendFeedback("#来电助理# " + contentInput.getEditContent(), 
			  		contactInput.getEditContent() + (TextUtils.isEmpty(phoneNum) ? "" : "|" + phoneNum));
			}
			
			hideKeyboard();
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentInput.getEditText().getWindowToken(), 0);
	}

	/**
	 * toast and thanksTimer are shared with the delayed cleanup in sendFeedback, which cancels
	 * both and sets them to null.
	 */
	Toast toast = null;
	private Timer thanksTimer = null;
	private void showThanksToast() {
		if (toast == null) {
			toast = new Toast(this);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		View layout = getLayoutInflater().inflate(R.layout.feedback_thanks, null);
		toast.setView(layout);
		TimerTask t = new TimerTask() {
			@Override
			public void run() {
				if (toast != null) {
					toast.show();
				}
			}
		};
		thanksTimer = new Timer();
		// The toast is shown at once and then every 1000 ms, which keeps it on screen until the
		// cleanup runs 4000 ms after success.
		thanksTimer.schedule(t, 0, 1000);
	}
	
	/**
	 * A task is cancelled only if it is neither done nor already cancelled, and the field is
	 * cleared only in that case.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			
			if (submitTask != null && !submitTask.isCancelled() && !submitTask.isDone()) {
				submitTask.cancel(true);
				submitTask = null;
			}
		}
	};
	
	// 发起反馈请求
	private void sendFeedback(final String content, final String contact) {
		// The dialog is shown before the task is submitted, and its cancel listener is what aborts
		// the task.
		final LoadingDialog progressDialog = new LoadingDialog(this, "正在提交...");
		
		submitTask = new BackgroundTask<String>() {
			@Override
			protected String doWork() throws Exception {
				return requestFeedback();
			}
			
			@Override
			protected void onCompletion(String reault, Throwable error, boolean isTimeout) {
				onResult(reault, error, isTimeout);
			}
			
			protected void onResult(String result, Throwable error, boolean isCanceled) {
				
				super.onCompletion(result, error, isCanceled);
				progressDialog.dismiss();
				// 根据isCanceled和result来判断
				if (isCanceled) {
					showMessage("提交取消");
				} else if (TextUtils.isEmpty(result)){
					showMessage("网络未连通");
				} else if (result.indexOf("反馈成功") != -1){
					showThanksToast();
					
					// The cleanup at 4000 ms stops the repeating toast, and the screen finishes
					// later at 4500 ms.
					TaskExecutor.getInstance().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (thanksTimer != null) {
								thanksTimer.cancel();
								thanksTimer = null;
							}
							if (toast != null) {
								toast.cancel();
								toast = null;
							}
						}
					}, 4000);
					
					TaskExecutor.getInstance().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 4500);
				} else {
					showMessage("提交失败");
				}
			}
			
			protected String requestFeedback() throws Exception {
				final HttpCallback callback = new HttpCallback();
				RequestRegistry registry = RequestRegistry.getInstance();
				// The query starts as v=<app version>& followed by the common request parameters.
				String params = String.format("v=%s&%s", 
						ServiceLocator.getInstance().getConfig().getVersion(), RequestBuilder.getCommonParams());

				AppInfo feed = registry.getItem(registry.feed).getUrl();
				// The URI constructor quotes what a query may not hold raw (the device's ROM name
				// has spaces, for one).
				String query = params;
				URI uri = new URI(feed.getScheme(), feed.getHost(), feed.getPath(), query, null);
				if (!TextUtils.isEmpty(contact)) {
					// The contact is URL-encoded and appended after the already-quoted query, and
					// only when it is non-empty.
					uri = new URI(uri.toString() + "&contact=" + URLEncoder.encode(contact, "UTF-8"));
				}

				final Map<String, String> attrs = new HashMap<String, String>();
				// Content travels as a form field in the POST body, not in the URL; the reply text
				// returned here is what onResult inspects.
				attrs.put("content", content);

				HttpClient2 client = ServiceLocator.getInstance().get(HttpClient2.class);

				return client.postFormText(uri,
						attrs, callback);
			}
		};
		progressDialog.show(cancelListener);
		TaskExecutor.getInstance().submit(submitTask);
	}
}
