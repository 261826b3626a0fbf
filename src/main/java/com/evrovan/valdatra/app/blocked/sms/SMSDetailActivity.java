/*
 * Shows one blocked SMS, lets the user put it back into the system inbox, and reports or
 * whitelists its sender. The record arrives as the serializable "data" extra and is read in
 * bindViews, so setupActionBar and onStart depend on bindViews having run first. Restoring runs
 * the inbox insert on a background task, deletes the blocked copy only after a good insert, then
 * may upload the message and asks whether to stop blocking the number. Confirmation dialogs and
 * the default-SMS-app change come back through onActivityResult, matched by the request codes
 * declared with the restore code.
 */
package com.evrovan.valdatra.app.blocked.sms;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blocked.BlockedCallServices;
import com.evrovan.valdatra.app.callrecord.dail.dualsim.DualSimManager;
import com.evrovan.valdatra.app.userplan.ConsentManager;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.sms.IntentExtrasHelper;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.app.util.DebugLog;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.util.Native;
import com.evrovan.valdatra.core.util.codec.ByteTextCodec;
import com.evrovan.valdatra.dualcard.DualCardHelper;
import com.evrovan.valdatra.framework.blocked.BlockedCallRecord;
import com.evrovan.valdatra.framework.blocked.CallLogDao;
import com.evrovan.valdatra.framework.incoming.CallItemDetail;
import com.evrovan.valdatra.framework.incoming.CallItemExtra;
import com.evrovan.valdatra.framework.incoming.IncomingSmsHandler;
import com.evrovan.valdatra.framework.filter.SpamScorer;
import com.evrovan.valdatra.framework.filter.ContactNameService;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterManager;
import com.evrovan.valdatra.framework.report.ReportSink;
import com.evrovan.valdatra.framework.sms.keyword.KeywordEntry;
import com.evrovan.valdatra.framework.sms.keyword.KeywordStore;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.message.DefaultSmsHelper;
import com.dramelix.sim.DualSimUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class SMSDetailActivity extends Activity
{

	private static final String TAG = "SMSDetailActivity";

	private ValdatraActionBar actionBar;

	private TextView phoneNumberView;

	private TextView blockReasonView;

	private TextView keywordReasonView;

	private TextView blacklistReasonView;

	private TextView smsTimeView;

	private TextView smsContentView;

	/**
	 * Loaded from the "data" extra in bindViews; most other methods read it without a null check,
	 * so the activity depends on that extra being present.
	 */
	private BlockedCallRecord blockedSms;

	/**
	 * Number shown and used for lookups: the lookup's normalized number when it has one, otherwise
	 * the raw number from the record.
	 */
	private String phoneNumber;


	private PhoneNumberInfo numberInfo;

	/**
	 * Caller-supplied "item_tag" extra, defaulting to 0, handed back unchanged in the back-key
	 * result so the caller can tell which list item was viewed.
	 */
	private long itemTag = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sms_detail_layout);

		// bindViews must run before setupActionBar, because setupActionBar reads blockedSms.remark
		// and bindViews is what loads blockedSms from the intent.
		bindViews();

		setupActionBar();

	}

	private void setupActionBar()
	{
		FrameLayout mainView = (FrameLayout) findViewById(R.id.detail_sms_main_view);

		actionBar = (ValdatraActionBar) findViewById(R.id.detail_sms_action_bar);

		actionBar.bindActivity(mainView, this);

		actionBar.setTitle("详细信息");

		// Only records with remark "black_number" get the menu item that saves the sender through
		// recordBlockedNumber and then closes the screen.
		if(blockedSms.remark.equals("black_number"))
		{
			actionBar.addMenuItem(getResources().getString(R.string.block_client_number),
					R.drawable.sms_feedback, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recordBlockedNumber();

					finish();
				}
			}, false);
		}
		
		// The upload item is left out for records whose remark is "report" in any letter case;
		// tapping it marks the record in the SMS store by number and date, counts a pingback and
		// shows a toast.
		if(!"report".equalsIgnoreCase(blockedSms.remark))
		{
			actionBar.addMenuItem("上传误拦短信",
					R.drawable.upload_bolcked_sms, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ServiceLocator.getInstance().getService(CallLogDao.class).getSmsStore()
							.markReportFailed(blockedSms.phoneNumber, blockedSms.date);
					PingbackService.getInst().increamentPingBackCount(
							"upErrSuc_C");
					Toast.makeText(SMSDetailActivity.this, "已上传",
										  Toast.LENGTH_LONG).show();

				}
			}, false);
		}


		actionBar.refresh();
	}

	private void bindViews()
	{

		findViewById(R.id.sms_detail_resume_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restoring needs the app to be the default SMS app only while settings are
				// enabled; in that case the user is first asked, with the answer coming back under
				// REQUEST_RESTORE_AND_SET_DEFATULT_SMS.
				if(ServiceLocator.getInstance().getSettings().isEnabled() && !DefaultSmsHelper.isDefaultSmsApp())
				{
					Intent intent = new Intent(SMSDetailActivity.this, ConfirmDialogCommon.class);
					intent.putExtra("key_message", "设置号码通短信为默认应用，即可恢复短信到收件箱");
					intent.putExtra("key_message_gravity_flag", Gravity.LEFT);
					startActivityForResult(intent, REQUEST_RESTORE_AND_SET_DEFATULT_SMS);
				}
				else
				{
					restoreSms();
				}
			}
		});

		phoneNumberView = (TextView) findViewById(R.id.phone_number);
		blockReasonView = (TextView) findViewById(R.id.block_reason);
		keywordReasonView = (TextView) findViewById(R.id.keyword_reason);
		blacklistReasonView = (TextView) findViewById(R.id.blacklist_reason);
		smsTimeView = (TextView) findViewById(R.id.sms_time);
		smsContentView = (TextView) findViewById(R.id.sms_content);

		regionView = (TextView) findViewById(R.id.sms_region);

		blockedSms = (BlockedCallRecord) getIntent().getSerializableExtra("data");
		itemTag = getIntent().getLongExtra("item_tag", 0);

		// lookupByNumber's result is used without a null check; an empty normalized number falls
		// back to the raw stored number.
		numberInfo = PhoneCallHelper2.getTelephonyService().lookupByNumber(blockedSms.phoneNumber);
		if(!TextUtils.isEmpty(numberInfo.getNumber())){
			phoneNumber = numberInfo.getNumber();
		} else {
			phoneNumber = blockedSms.phoneNumber;
		}

		blockSimView = (TextView) findViewById(R.id.block_sim_id);

		showSimInfo(blockedSms);

		fakeStationView = (TextView) findViewById(R.id.sms_fake_station);
		fakeStationView.setText(blockedSms.fakeCellerStation ? "来自伪基站" : "");
		fakeStationView.setVisibility(View.VISIBLE);


	}

	/**
	 * Asks whether to stop blocking only when the filter does not already allow the number for
	 * type 2; otherwise the screen just closes after the restore.
	 */
	private void confirmUnblock() {
		PhoneFilterApi phoneFilterApi = ServiceLocator.getInstance().getService(PhoneFilterApi.class);
		PhoneNumberInfo numberInfo = ServiceLocator.getInstance().getService(NumberLookup.class).lookupByNumber(phoneNumber);
		if (!phoneFilterApi.isAllowed(numberInfo, 2)) {
			Intent intent = new Intent(SMSDetailActivity.this, ConfirmDialogCommon.class);
			intent.putExtra("key_confirm_ok_btn_text", "不再拦截");
			intent.putExtra("key_message", "已恢复到收件箱，不再拦截此号码发送的信息？");
			startActivityForResult(intent, REQUEST_CONFIRM_UNBLOCK);
		} else {
			finish();
		}
	}

	private TextView regionView;

	private TextView blockSimView;

	private TextView fakeStationView;

	/**
	 * On single-SIM devices the SIM line is hidden; on multi-SIM ones a display slot of 2 names
	 * SIM two and any other value names SIM one.
	 */
	private void showSimInfo(BlockedCallRecord blockedSms2) {
		boolean isMultiSimDevice = DualSimUtil.isMultiSimDevice(SMSDetailActivity.this);
		if(isMultiSimDevice) {
			int slot = DualSimUtil.toDisplaySlot(getSlot(blockedSms2));
			blockSimView.setVisibility(View.VISIBLE);
			String simInfo = null;
			if(slot == 2) {
				simInfo = String.format(getString(R.string.block_sim_id), DualSimManager.getInstance().getSimTwoName());
			} else {
				simInfo = String.format(getString(R.string.block_sim_id), DualSimManager.getInstance().getSimOneName());
			}
			blockSimView.setText(simInfo);
		} else {
			blockSimView.setVisibility(View.GONE);

		}
	}



	/**
	 * Returns an empty string when the lookup found no normalized number, which makes onStart hide
	 * the region view; otherwise it falls back to the unknown-number string when no display text
	 * exists.
	 */
	private String getRegion(){
		String region = "";
		if(!TextUtils.isEmpty(numberInfo.getNumber())){
			region = ContactNameUtil.getInstance().getDisplayText(phoneNumber, false);
			if(TextUtils.isEmpty(region))
				region = getResources().getString(R.string.unkown_number);
		}
		return region;
	}

	@Override
	protected void onStart() {
		super.onStart();
		phoneNumberView.setText(phoneNumber);
		String region = getRegion();
		if(TextUtils.isEmpty(region)){
			regionView.setVisibility(View.GONE);
		}
		else{
			regionView.setVisibility(View.VISIBLE);
			regionView.setText("("+region+")");
		}
		smsContentView.setText(blockedSms.smsContent);

		// Each remark chooses which reason views to show and what text to set, but both reason
		// views are hidden again at the end of onStart whatever branch ran.
		if(blockedSms.remark.equals("blacklist")) {
			keywordReasonView.setVisibility(View.GONE);

			blacklistReasonView.setVisibility(View.VISIBLE);
		} else if(blockedSms.remark.equals("useradd")) {
			blacklistReasonView.setVisibility(View.GONE);
		
			keywordReasonView.setVisibility(View.VISIBLE);

		} else if(blockedSms.remark.equals("keyword")) {
			blacklistReasonView.setVisibility(View.GONE);
			keywordReasonView.setVisibility(View.VISIBLE);

		} else if(blockedSms.remark.equals("black_number")) {

			// The lookup falls back to getRegion and then to a fixed unknown-number label, and the
			// result replaces the bracketed region text set above.
			String name = ServiceLocator.getInstance().getService(ContactNameService.class).lookupRegion(phoneNumber);
			if(TextUtils.isEmpty(name)){
				name = getRegion();
				if(TextUtils.isEmpty(name)){
					name = "未知号码";
				}
			}
			keywordReasonView.setVisibility(View.VISIBLE);
			regionView.setText(name);
			keywordReasonView.setText("来自可疑号码");
			blacklistReasonView.setVisibility(View.GONE);

		} else if(blockedSms.remark.equals("black_regular")) {
			keywordReasonView.setVisibility(View.VISIBLE);
			keywordReasonView.setText("可疑内容");
			blacklistReasonView.setVisibility(View.GONE);
		} else{
			// Any remark not matched above, including "report", puts the reported label in
			// blockReasonView and clears the keyword text.
			keywordReasonView.setVisibility(View.VISIBLE);

			blockReasonView.setText("已举报");
			keywordReasonView.setText("");
			blacklistReasonView.setVisibility(View.GONE);
		}
		smsTimeView.setText(formatTime(blockedSms.date));
		smsContentView.setMovementMethod(LinkMovementMethod.getInstance());
		keywordReasonView.setVisibility(View.GONE);
		blacklistReasonView.setVisibility(View.GONE);
	}

	/**
	 * Builds a new formatter on each call, using the default locale and time zone, so the text
	 * shows month, day, hour and minute with no year.
	 */
	private String formatTime(long receivedAt)
	{
		String order = "MM月dd日 HH:mm";
		SimpleDateFormat dateFormatter = new SimpleDateFormat(order, Locale.getDefault());

		Date date = new Date(receivedAt);
		return dateFormatter.format(date);
	}

	/**
	 * Request codes for onActivityResult: 200 for the unblock question, 201 for the make-default
	 * question, 202 for the system default-SMS change.
	 */
	private static final int REQUEST_CONFIRM_UNBLOCK = 200;
	private static final int REQUEST_RESTORE_AND_SET_DEFATULT_SMS = 201;
	private static final int REQUEST_START_SET_DEFAULT_SMS = 202;


	/**
	 * The content provider insert runs in the task's doWork; onCompletion only casts the result
	 * and passes it on to handleCompletion.
	 */
	private void restoreSms() {
		TaskExecutor.getInstance().execute(new BackgroundTask() {

			@Override
			protected Object doWork() throws Exception
			{
				return runTask();
			}

			protected Void runTask() throws Exception
			{
				insertSmsToInbox();
				return null;
			}

			protected void handleCompletion(Void result, Throwable error, boolean canceled)
			{
				// The keyword pingback and the upload run as a separate Runnable only when the
				// user plan is enabled, and confirmUnblock is called afterwards even when the
				// insert failed or the task was cancelled.
				if (ConsentManager.getInstance().isUserPlanEnabled()) {
					TaskExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							if (blockedSms.remark.equals("keyword")) {
								IncomingSmsHandler smsHandler = ServiceLocator.getInstance()
										.getService(IncomingSmsHandler.class);
								String msg = smsHandler.normalize(blockedSms.smsContent);
								// Passes the normalized text as the body and the raw message text
								// as the second argument; an empty result means nothing matched
								// and no keyword pingback is sent.
								String result = findMatchedKeywords(msg, blockedSms.smsContent);
								if (!TextUtils.isEmpty(result)) {
									String errorSms = "errSMS_KW=" + new ByteTextCodec().encode(result);
									PingbackService.getInst().oneWaySendPingBack(errorSms);
								}
							}
							// Type 2 is the report type this screen uses when it uploads a
							// restored message.
							uploadSms(2);
						}
					});
				}
				confirmUnblock();
			}

			@Override
			protected void onCompletion(Object result, Throwable error, boolean canceled)
			{
				handleCompletion((Void) result, error, canceled);
			}
		});
	}

	private void insertSmsToInbox()
	{
		// The row is written as already read with type 1, the received-message type in the
		// platform SMS provider, and keeps the original timestamp so it sorts in place.
		if(blockedSms != null)
		{

			ContentValues values = new ContentValues();
			values.put("address", phoneNumber);
			values.put("body", blockedSms.smsContent);
			values.put("date", blockedSms.date);
			values.put("read", 1);
			values.put("type", 1);
			values.put("service_center", "+8613010776500");
			putSimInfo(values);


			Uri inserted = getContentResolver().insert(inboxUri, values);

			// The blocked record is removed only after the inbox insert succeeds.
			if (inserted == null || ContentUris.parseId(inserted) <= 0) {
				return;
			}
			// Passing false deletes the blocked copy without a toast, since the user gets the
			// unblock question or a closed screen instead.
			deleteSms(false);

			PingbackService.getInst().increamentPingBackCount("smsRest_C");

		}
	}

	/**
	 * Target of the insert in insertSmsToInbox.
	 */
	public static Uri inboxUri = Uri.parse("content://sms/inbox");

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first closes an open action bar menu and consumes the key; only when no menu is
		// open does it return result code 1000 with the item tag and let the activity close.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (actionBar.isMenuShowing())
			{
				actionBar.closeMenuIfShowing();
				return true;
			}
			else
			{
				Intent result = new Intent();
				result.putExtra("item_tag", itemTag);
				setResult(1000, result);
				return super.onKeyDown(keyCode, event);
			}
		}
		
		// Keys other than back return false and are not passed to the superclass.
		return false;
	}

	/**
	 * Adds SIM columns only when the record has a known slot (not -1) and the device exposes a
	 * slot column name; Samsung dual-SIM devices also get the subscriber id, and other multi-SIM
	 * devices get the record's simId under the device's column name.
	 */
	private void putSimInfo(ContentValues values) {
		int mSlot = getSlot(blockedSms);
		if(mSlot == -1) {
			return ;
		}
		String slotKey = IntentExtrasHelper.getSlotExtraKey(this);

		if (!TextUtils.isEmpty(slotKey)) {
			values.put(slotKey, IntentExtrasHelper.getSlotValue(slotKey, mSlot));
			if (IntentExtrasHelper.isManufacturer("samsung") && IntentExtrasHelper.hasDualSim(this)) {
				String simId = DualCardHelper.getSubscriberIdForSlot(mSlot);
				if (!TextUtils.isEmpty(simId)) {
					values.put(IntentExtrasHelper.simIdKey, simId);
				}
			} else if (DualSimUtil.isMultiSimDevice(this)) {
				String simColName = DualSimUtil.getAddressColumnName(this);
				if (!TextUtils.isEmpty(simColName)) {
					values.put(simColName, blockedSms.simId);
				}
			}
		}
	}

	private int getSlot(BlockedCallRecord blockedSms2) {
		return BlockedCallServices.getCallInfo().querySimId(blockedSms2);
	}

	/**
	 * Collects every stored keyword found anywhere in the upper-cased body, each followed by
	 * "_____"; e.g. entries "loan" then "win" on "WIN A LOAN" give "loan_____win_____", and
	 * "address" is appended when the scorer returns more than 0.
	 */
	private String findMatchedKeywords(String smsBody, String address) {

		KeywordStore smsKeywordStore = ServiceLocator.getInstance().getService(KeywordStore.class);
		Collection<KeywordEntry> keywords = smsKeywordStore.getEntries();
		StringBuilder matched = new StringBuilder();
		String normalSms = smsBody.toUpperCase();
		for(KeywordEntry keyword : keywords) {
			String text = keyword.getKeyword();

			if(normalSms.contains(text.toUpperCase()))
			{
				matched.append(text).append("_____");
			}
		}

		int matchForNumMatcher = new SpamScorer().scoreText(smsBody, address);
		if(matchForNumMatcher > 0) {
			matched.append("address");
		}

		return matched.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A request counts as confirmed only with RESULT_OK, a non-null data intent and a true
		// "key_confirm_result" extra.
		boolean confirmed = false;
		if (resultCode == RESULT_OK && data != null) {
			confirmed = data.getBooleanExtra("key_confirm_result", false);
		}
		switch(requestCode) {
		case 0:
			if(resultCode == RESULT_OK)
			{
				finish();
			}
			break;
		case REQUEST_CONFIRM_UNBLOCK:
			if (confirmed)
			{
				unblockAndFinish();
			}
			else
			{
				finish();
			}
			break;
		case REQUEST_RESTORE_AND_SET_DEFATULT_SMS:
			// If the user declines, nothing happens and the screen stays open without restoring.
			if (confirmed) {
				Intent intent = DefaultSmsHelper.createDefaultIntent(DefaultSmsHelper.ownPackage);
				startActivityForResult(intent, REQUEST_START_SET_DEFAULT_SMS);
			}
			break;
		case REQUEST_START_SET_DEFAULT_SMS:
			// The system change is checked again instead of trusting the result code, and the
			// restore runs only if the app really became the default.
			if (DefaultSmsHelper.isDefaultSmsApp()) {
				restoreSms();
			}
			break;
		}
	}

	/**
	 * Removes the blocked copy matched by raw number and date; on success a broadcast lets other
	 * parts of the app refresh, and toasts show only when showNotify is true.
	 */
	private void deleteSms(boolean showNotify)
	{
		if(blockedSms != null)
		{
			boolean deleteSuc = BlockedCallServices.getCallInfo().deleteSms(blockedSms.phoneNumber, blockedSms.date);
			Log.i(TAG, "deleteSuc:"+deleteSuc);
			if(deleteSuc)
			{
				Intent result = new Intent();
				result.setAction("com.evrovan.valdatra.freamwork.blocked.SPAM_MESSAGE_RECEIVER_INTENT");
				ServiceLocator.getInstance().getContext().sendBroadcast(result);

				if(showNotify)
					ToastManager.getInstance().show(R.string.delete_success);
			}
			else
			{
				if(showNotify)
					ToastManager.getInstance().show(R.string.delete_error);
			}


		}
	}

	private void unblockAndFinish() {

			PhoneFilterApi phoneFilterApi = ServiceLocator.getInstance().getService(PhoneFilterApi.class);
		PingbackService.getInst().increamentPingBackCount("smsPass_C");
			NumberLookup numberLookup = ServiceLocator.getInstance().getService(NumberLookup.class);
			PhoneNumberInfo phoneNumberInfo = numberLookup.lookupByNumber(phoneNumber);
			// Only when the number is blocked with type 2 is the saved entry changed: blockedType
			// 3 becomes 1 and any other value becomes 0.
			if (phoneFilterApi.isBlockedWithType(phoneNumberInfo, 2)) {
				BlacklistEntry entry = phoneFilterApi.find(phoneNumber);

				if (entry != null) {
					if (entry.blockedType == 3) {
						entry.blockedType = 1;
					} else {
						entry.blockedType = 0;
					}
					phoneFilterApi.update(entry);
				}
			}


		// The number is also saved on the white list (the PhoneFilterManager service) as a type 2
		// entry, so SmsFilter lets its messages through from now on.
		recordBlockedNumber();

		Intent data = new Intent();
		// RESULT_OK tells the caller the number was unblocked, as against the 1000 result the back
		// key returns.
		setResult(Activity.RESULT_OK, data);
		finish();

	}
	
	private void recordBlockedNumber(){
		NumberLookup numberLookup = ServiceLocator.getInstance().getService(NumberLookup.class);
		PhoneNumberInfo phoneNumberInfo = numberLookup.lookupByNumber(blockedSms.phoneNumber);

		// Nothing is saved if either the raw number or its normalized form is empty.
		if (TextUtils.isEmpty(blockedSms.phoneNumber) || TextUtils.isEmpty(phoneNumberInfo.getNumber())) {
			return;
		}

		// The entry stores the normalized number with type 2, the current time and the "number"
		// mode.
		BlacklistEntry ba = new BlacklistEntry(phoneNumberInfo.getNumber(), "", "", 2, System.currentTimeMillis(), "number");


		PhoneFilterApi phoneFilterManager = (PhoneFilterApi) ServiceLocator.getInstance().getService(PhoneFilterManager.class);
		phoneFilterManager.save(ba);
	}

	private void uploadSms(int types) {
		// The list always holds exactly one entry here, so buildUploadContent never returns null
		// for this call and the log branch does not run.
		List<CallItemExtra> list = new ArrayList<CallItemExtra>(1);
		CallItemExtra entry = new CallItemExtra();
		entry.number = blockedSms.phoneNumber;
		entry.sourceText = blockedSms.smsContent;
		entry.timestamp = blockedSms.date;
		list.add(entry);
		String content = buildUploadContent(list);
		if (content == null) {
			DebugLog.log("ValdatraApplication", "SMSDetailActivity.uploadSms(content is null!)");
		} else {
			byte[] data = Native.a(content);

			String sms = new ByteTextCodec().encodeToString(data);
			ServiceLocator.getInstance().getService(ReportSink.class).sendAsync(types, sms);
		}
	}

	// Joins the entries as "#$#time||number||text#$#..." with the time in seconds
	private String buildUploadContent(List<CallItemExtra> list) {
		String divider = "||";
		StringBuffer stringBuffer = null;
		String ret = null;
		for (CallItemDetail entry : list) {
			long time = entry.timestamp / 1000;
			String number = entry.number;
			String text = entry.sourceText;

			if (stringBuffer == null) {
				stringBuffer = new StringBuffer();
				stringBuffer.append("#$#");
			}

			stringBuffer.append(time + divider
									+ number + divider
									+ text + "#$#");
		}
		if (stringBuffer != null) {
			ret = stringBuffer.toString();
		}
		return ret;
	}
}
