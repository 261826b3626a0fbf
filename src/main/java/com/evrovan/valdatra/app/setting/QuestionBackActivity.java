/*
 * Lets the user type feedback and an optional contact, then posts both to the feed address from
 * RequestRegistry. The commit button is clickable only while the feedback text, trimmed, is
 * non-empty; both text watchers re-check this. submitFeedback first tests for hidden commands,
 * then, in debug mode, for keywords that reveal data-set versions and a mark-number panel, and
 * only then starts a FeedbackCommitTask. The task shows a loading dialog, sends the request on
 * TaskExecutor, and reports the outcome as a toast. commitTask holds the running submission so a
 * cancelled dialog can cancel it.
 */
package com.evrovan.valdatra.app.setting;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.app.mark.MarkManager;
import com.evrovan.valdatra.app.startup.TestFlags;
import com.evrovan.valdatra.app.ui.BaseSlideMenuActivity;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.dialog.DialogCallback;
import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.codec.HttpCallback;
import com.evrovan.valdatra.framework.network.AppInfo;
import com.evrovan.valdatra.core.task.CommitTask;
import com.evrovan.valdatra.framework.block.BlockLookup;
import com.evrovan.valdatra.framework.download.UpdateXmlReader;
import com.evrovan.valdatra.framework.filter.ContactNameService;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.refresh.record.RecordCache;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.sms.keyword.KeywordStore;
import com.evrovan.valdatra.framework.telephony.CallLogSource;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoLookup;
import com.evrovan.valdatra.framework.telephony.callstore.partner.PartnerService;

import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Date;
import java.util.Locale;

public class QuestionBackActivity extends BaseSlideMenuActivity implements
		View.OnClickListener, View.OnFocusChangeListener, DialogCallback {
	/**
	 * Both watchers call updateCommitButton, which reads only feedbackEdit, so a contact edit
	 * re-checks but can't change the result.
	 */
	private TextWatcher contactWatcher = new ContactTextWatcher(this);
	private TextWatcher questionWatcher = new QuestionTextWatcher(this);

	DialogInterface.OnCancelListener cancelListener = new DialogCancelListener(
			this);
	/**
	 * The submission in flight, or null; cleared on completion and on dialog cancel.
	 */
	CommitTask commitTask;
	EditText feedbackEdit;
	EditText contactEdit;
	LinearLayout commitButton;

	/**
	 * Hidden debug panel, shown by the debug keyword and hidden again after a mark number is
	 * saved.
	 */
	View markView;
	private EditText markNumberEdit;
	private Button markNumberButton;

	private Button dbButton, logButton, crashButton, updateButton,
			hitLocalButton, clientSearchButton;
	TextView dataVersionText;

	/**
	 * Returns the date as two-digit year, month and day joined by dots, or "" if formatting
	 * throws.
	 */
	private static String formatDate(long milli) {
		SimpleDateFormat sdf = null;
		String dateFormateString = "";
		try {
			sdf = new SimpleDateFormat("yy.MM.dd", Locale.getDefault());
			// the value is scaled by 1000 before formatting
			dateFormateString = sdf.format(new Date(1000L * milli));
		} catch (Exception e) {
		}
		return dateFormateString;
	}

	/**
	 * Gives one line with the name, the record's formatted date and its amount, ended by CR LF so
	 * several lines stack in the text view.
	 */
	static String formatFeedbackLine(String name, SmsRecord pack) {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("%s:日期：%s 版本号 ：%s", name,
				formatDate(pack.getDate().getTime()), pack.getAmount()));
		builder.append("\r\n");
		return builder.toString();
	}

	static void submitFeedback(QuestionBackActivity activity) {
		// hidden command: show the debug summary instead of submitting
		boolean handled;
		// Empty or whitespace-only text is not a command and falls through.
		if (activity.feedbackEdit.getText().length() != 0
				&& !activity.feedbackEdit.getText().toString().trim().equals("")) {
			String text = activity.feedbackEdit.getText().toString().trim();
			// Only the exact trimmed text "$HRV$" or "$hrv$" matches; "$Hrv$" is submitted as
			// ordinary feedback.
			if (!text.equals("$HRV$") && !text.equals("$hrv$")) {
				handled = false;
			} else {
				activity.feedbackEdit.setText("");
				// The common request parameters are shown in a long toast, and the field is
				// cleared.
				Toast.makeText(activity, RequestBuilder.getCommonParams(), Toast.LENGTH_LONG).show();
				handled = true;
			}
		} else {
			handled = false;
		}
		if (!handled) {
			// in debug mode some keywords show data versions or are ignored
			boolean debugHandled;
			// The keyword stage runs only when TestFlags.debugMode is set.
			if (TestFlags.debugMode) {
				if (activity.feedbackEdit.getText().length() == 0
						|| activity.feedbackEdit.getText().toString().trim().equals("")) {
					debugHandled = false;
				} else {
					String text = activity.feedbackEdit.getText().toString().trim();
					if (text.equals("示例应用")) {
						TextView versionText = activity.dataVersionText;
						StringBuilder builder = new StringBuilder();
						builder.append(formatFeedbackLine("关键词", dataRecord(KeywordStore.class)));
						builder.append(formatFeedbackLine("正则表达式", UpdateXmlReader.getItem("regex")));
						SmsRecord shortNumberPack = dataRecord(BlockLookup.class);
						// The optional data sets get a line only when their amount is non-empty.
						if (!TextUtils.isEmpty(shortNumberPack.getAmount())) {
							builder.append(formatFeedbackLine("106号码", shortNumberPack));
						}
						builder.append(formatFeedbackLine("常用号码", dataRecord(CallLogSource.class)));
						builder.append(formatFeedbackLine("共性包", dataRecord(CallInfoLookup.class)));
						SmsRecord personalPack = dataRecord(ContactNameService.class);
						if (!TextUtils.isEmpty(personalPack.getAmount())) {
							builder.append(formatFeedbackLine("个性包", personalPack));
						}
						SmsRecord partnerPack = dataRecord(PartnerService.class);
						if (!TextUtils.isEmpty(partnerPack.getAmount())) {
							builder.append(formatFeedbackLine("合作伙伴", partnerPack));
						}
						versionText.setText(builder.toString());
						// Revealing the panel lets a mark number be entered and saved through
						// onClick.
						activity.markView.setVisibility(View.VISIBLE);
						activity.feedbackEdit.setText("");
						((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(activity.feedbackEdit.getWindowToken(), 0);
						debugHandled = true;
					} else if (text.equals("update")) {
						debugHandled = true;
					} else {
						debugHandled = false;
					}
				}
			} else {
				debugHandled = false;
			}
			if (!debugHandled) {
				// Ordinary submission: the trimmed question and contact are captured before the
				// task is built.
				if (activity.feedbackEdit.getText().length() != 0
						&& !activity.feedbackEdit.getText().toString().trim().equals("")) {
					String question = activity.feedbackEdit.getText().toString().trim();
					String contact = activity.contactEdit.getText().toString().trim();
					LoadingDialog dialog = new LoadingDialog(activity, "正在提交...");
					// The task's constructor shows the dialog, so the cancel listener is attached
					// while the dialog is already showing.
					activity.commitTask = new FeedbackCommitTask(activity, dialog, contact, question);
					dialog.setCancelListener(activity.cancelListener);
					TaskExecutor.getInstance().execute(activity.commitTask);
					((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(activity.feedbackEdit.getWindowToken(), 0);
				} else {
					// For blank input a toast asks for feedback, focus returns to the field, and
					// any whitespace is cleared.
					ToastManager.getInstance().show("请输入反馈意见");
					if (!activity.feedbackEdit.isFocused()) {
						activity.feedbackEdit.requestFocus();
					}
					activity.feedbackEdit.setText("");
				}
			}
		}
	}

	/** The record (version, date) of the data set that the registered service keeps up to date. */
	private static SmsRecord dataRecord(Class<?> service) {
		// The service registered for the class must be a RecordCache, or the cast throws.
		return ((RecordCache) ServiceLocator.getInstance().getService(service)).getRecord();
	}

	static void showToast(String message) {
		ToastManager.getInstance().show(message);
	}

	/**
	 * The enable and disable pair sets clickability and background together; the disabled colour
	 * matches the initial state set in onCreate.
	 */
	static void enableCommitButton(QuestionBackActivity activity) {
		activity.commitButton.setClickable(true);
		activity.commitButton.setBackgroundResource(R.drawable.commit_btn);
	}

	static void disableCommitButton(QuestionBackActivity activity) {
		activity.commitButton.setClickable(false);
		activity.commitButton.setBackgroundColor(Color.parseColor("#DFE9C0"));
	}

	/**
	 * Returns null whatever task was held.
	 */
	static CommitTask clearCommitTask(QuestionBackActivity activity) {
		activity.commitTask = null;
		return null;
	}

	@Override
	public final void onDialogResult(Object result) {

	}

	@Override
	public final void onDialogCancel() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_mark_number: {
			// Text that isn't an int, such as "" or "3000000000", saves nothing and leaves the
			// panel open.
			String numberString = this.markNumberEdit.getText().toString();
			int number;
			try {
				number = Integer.parseInt(numberString);
			} catch (Exception ignore) {
				break;
			}
			// Saved first, then the panel is hidden.
			MarkManager.getInstance().setMarkNumber(number);
			ToastManager.getInstance().show("保存成功");
			this.markView.setVisibility(View.INVISIBLE);
		}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSlideContentView(R.layout.questionback_layout);

		this.feedbackEdit = (EditText) findViewById(R.id.feedback_question_edit);
		this.feedbackEdit.setOnFocusChangeListener(this);
		this.feedbackEdit.setFocusable(true);
		this.feedbackEdit.requestFocus();

		this.contactEdit = (EditText) findViewById(R.id.feedback_contact_info_edit);
		this.contactEdit.setOnFocusChangeListener(this);
		this.contactEdit.addTextChangedListener(this.contactWatcher);
		this.feedbackEdit.addTextChangedListener(this.questionWatcher);

		this.commitButton = (LinearLayout) findViewById(R.id.commit_feedback_btn);
		this.commitButton.setOnClickListener(new CommitClickListener(this));
		// The button starts disabled because the feedback field starts empty.
		this.commitButton.setClickable(false);
		this.commitButton.setBackgroundColor(Color.parseColor("#DFE9C0"));

		this.markView = findViewById(R.id.mark_view);
		this.markNumberEdit = (EditText) this
				.findViewById(R.id.mark_number_edit);
		this.markNumberButton = (Button) findViewById(R.id.btn_mark_number);
		this.markNumberButton.setOnClickListener(this);

		this.hitLocalButton = (Button) findViewById(R.id.hitlocalbtn);
		this.hitLocalButton.setOnClickListener(this);

		this.dbButton = (Button) findViewById(R.id.btn_db);
		this.dbButton.setOnClickListener(this);

		this.logButton = (Button) findViewById(R.id.btn_log);
		this.logButton.setOnClickListener(this);

		this.crashButton = (Button) findViewById(R.id.btn_crash);
		this.crashButton.setOnClickListener(this);

		this.updateButton = (Button) findViewById(R.id.shengji);
		this.updateButton.setOnClickListener(this);

		this.clientSearchButton = (Button) findViewById(R.id.client_number_search);
		this.clientSearchButton.setOnClickListener(this);

		this.dataVersionText = (TextView) findViewById(R.id.dataversion);

		// The keyboard is requested as always visible, then toggled with HIDE_NOT_ALWAYS.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	/** The commit button is live while the feedback field holds text. */
	static void updateCommitButton(QuestionBackActivity activity) {
		// Trimming means text of spaces only, such as "   ", keeps the button disabled.
		if (activity.feedbackEdit.getText().toString().trim().length() != 0) {
			enableCommitButton(activity);
		} else {
			disableCommitButton(activity);
		}
	}

	static final class ContactTextWatcher implements TextWatcher {
		private final QuestionBackActivity activity;

		ContactTextWatcher(QuestionBackActivity activity) {
			this.activity = activity;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			updateCommitButton(activity);
		}
	}

	static final class QuestionTextWatcher implements TextWatcher {
		private final QuestionBackActivity activity;

		QuestionTextWatcher(QuestionBackActivity activity) {
			this.activity = activity;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			updateCommitButton(activity);
		}
	}

	/** Cancelling the progress dialog cancels the running commit. */
	static final class DialogCancelListener implements DialogInterface.OnCancelListener {
		private final QuestionBackActivity activity;

		DialogCancelListener(QuestionBackActivity activity) {
			this.activity = activity;
		}

		public void onCancel(DialogInterface dialog) {
			CommitTask task = activity.commitTask;
			// A finished task is not cancelled, but the reference is cleared in either case.
			if (task != null && !task.isDone()) {
				task.cancel(true);
			}
			clearCommitTask(activity);
		}
	}

	static final class CommitClickListener implements View.OnClickListener {
		private final QuestionBackActivity activity;

		CommitClickListener(QuestionBackActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			submitFeedback(activity);
		}
	}

	/** Sends the feedback and its contact to the feed address; the answer says whether it was taken. */
	static final class FeedbackCommitTask extends CommitTask<String> {
		private final QuestionBackActivity activity;
		private final LoadingDialog dialog;
		private final String contact;
		private final String question;

		FeedbackCommitTask(QuestionBackActivity activity, LoadingDialog dialog, String contact, String question) {
			this.activity = activity;
			this.dialog = dialog;
			this.contact = contact;
			this.question = question;
			// The dialog appears as soon as the task is built, before it is queued.
			dialog.show();
		}

		@Override
		protected String doWork() throws Exception {
			RequestRegistry registry = RequestRegistry.getInstance();
			// The feed entry supplies scheme, host and path; the query is added below.
			AppInfo feed = registry.getItem(registry.feed).getUrl();
			// The query is "v=" plus the config version, then "&", then the common request
			// parameters.
			String query = String.format("v=%s&%s", ServiceLocator.getInstance().getConfig().getVersion(),
					RequestBuilder.getCommonParams());
			// The multi-argument URI constructor quotes characters that aren't legal in a query;
			// there is no fragment.
			URI uri = new URI(feed.getScheme(), feed.getHost(), feed.getPath(), query, null);
			if (!TextUtils.isEmpty(contact)) {
				// The contact is encoded as UTF-8 form text, so "a b" becomes "a+b", and appended
				// to the query.
				uri = new URI(uri.toString() + "&contact=" + URLEncoder.encode(contact, "UTF-8"));
			}
			Map<String, String> attrs = new HashMap<String, String>();
			// The feedback text travels as the form field "content".
			attrs.put("content", question);
			HttpClient2 client = ServiceLocator.getInstance().get(HttpClient2.class);
			return client.postFormText(uri, attrs, new HttpCallback());
		}

		@Override
		protected void onCompletion(String result, Throwable error, boolean cancelled) {
			// The dialog is dismissed and the task cleared before any outcome is shown.
			dialog.dismiss();
			clearCommitTask(activity);
			// The outcomes are checked in order: cancelled, then an empty response, then a
			// response containing the success marker (which also closes the screen), and anything
			// else counts as failure.
			if (cancelled) {
				showToast("提交取消");
			} else if (TextUtils.isEmpty(result)) {
				showToast("网络未连通");
			} else if (result.indexOf("反馈成功") != -1) {
				showToast("反馈成功");
				activity.finish();
			} else {
				showToast("提交失败");
			}
		}
	}
}
