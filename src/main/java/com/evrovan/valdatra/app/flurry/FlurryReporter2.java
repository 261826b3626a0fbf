/*
 * Collects app analytics events and queues them in FlurryEventStore; RemedyFlurryService later
 * reads them back and sends them through logEvent, logEnterEvent and logLeaveEvent. Apart from
 * saveEvent itself, the methods that queue or send events first check the flurry_remote flag, so
 * with it off nothing is queued or sent. Call tracking keeps one incoming and one outgoing
 * CallSession: phone-state callbacks create, time and finish them, while setRecognition and
 * setPopupStatus fill in labels before the session is reported and cleared. A separate PendingCall
 * holds an SMS number until flushPendingCall reports it on a background thread.
 */
package com.evrovan.valdatra.app.flurry;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.evrovan.valdatra.app.callrecord.CallRecordFormatter;
import com.evrovan.valdatra.app.startup.TestFlags;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.locator.DeviceInfo2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.o.ValueLookup;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.model.CallerInfo;
import com.evrovan.valdatra.framework.telephony.model.PhotoCallInfo;

import java.util.HashMap;
import java.util.Map;

public class FlurryReporter2 {
	/**
	 * The drain thread turns queued rows titled ACTION_ENTER or ACTION_LEAVE into Flurry
	 * timed-event start and end calls, taking the timed event's name from the KEY_SOURCE param.
	 */
	public static String ACTION_ENTER = "enter";
	public static String ACTION_LEAVE = "leave";
	public static String KEY_SOURCE = "source";
	
	/**
	 * Titles under which the call reports below are queued.
	 */
	static String EVENT_CALL_IN = "来去电识别_电话呼入";
	static String EVENT_CALL_OUT = "来去电识别_电话呼出";
	
	private Context context;
	private FlurryEventStore eventStore;
	/**
	 * Set by logSelect, logCancel and setUserTagged; read only through isUserTagged.
	 */
	private boolean userTagged = false;
	/**
	 * Only one incoming call is tracked; startIncomingCall replaces an unfinished session without
	 * reporting it.
	 */
	private CallSession incomingCall;
	private PendingCall pendingCall;
	private CallSession outgoingCall;
	
	public void logDebug(String info){
		if(TestFlags.testLog){
		 	Log.i("FlurryService",info);
		}
	}
	
	/**
	 * Initialises the Flurry SDK with the test or release key according to TestFlags.testNet, with
	 * SDK logging off, then opens the local queue.
	 */
	public FlurryReporter2(Context context, DatabaseProvider databaseProvider) {
		this.context = context;
		FlurryAgent.setLogEnabled(false);
		if (TestFlags.testNet) {
			logDebug("init_test_key");
			FlurryAgent.init(context, "YOUR_FLURRY_TEST_API_KEY");
		} else {
			logDebug("init_official_key");
			FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
		}
		eventStore = new FlurryEventStore(databaseProvider);
	}

	/**
	 * RemedyFlurryService starts a drain thread only when none is alive, so repeated calls do not
	 * run parallel drains.
	 */
	public void startRemedyService(){
		Intent intent = new Intent(context,RemedyFlurryService.class);
		context.startService(intent);
	}
	

	/**
	 * The default "1" keeps reporting on when the key is absent; any other number disables it, and
	 * a value parseInt rejects also disables it.
	 */
	private boolean isRemoteEnabled() {
		ValueLookup valueLookup = ServiceLocator.getInstance().get(ValueLookup.class);
		String value = valueLookup.lookup("flurry_remote", "1");
		try {
			return Integer.parseInt(value) == 1;
		} catch (Exception ignored) {
			return false;
		}
	}

	/**
	 * Sends straight to the SDK instead of queueing; a kFlurryEventFailed result makes the drain
	 * thread stop and keep the row.
	 */
	public FlurryEventRecordStatus logEvent(String title, Map<String, String> params){
		if(!isRemoteEnabled()){
			return FlurryEventRecordStatus.kFlurryEventFailed;
		}
		 FlurryEventRecordStatus status = FlurryAgent.logEvent(title, params);
		 logDebug(title+":"+params.toString());
		 logDebug("RecordStatus:"+status.toString());
		 return status;
	}
	
	/**
	 * Queues only; delivery waits until RemedyFlurryService drains the table.
	 */
	public void recordEvent(String event, Map<String,String> params){
		if (isRemoteEnabled()) {
			saveEvent(event, params);
		}
	}
	
	public void recordYellowPageOpen(String column) {
		if (isRemoteEnabled()) {
			 Map<String,String> map=new HashMap<String, String>();
			 map.put("栏目",column);
			 saveEvent("打开黄页栏目", map);
		}
	}


	/**
	 * The enter event is queued before the drain service starts, so it is included in that drain;
	 * onPageEnd queues without starting it.
	 */
	public void onPageStart(String source){
		if (isRemoteEnabled()) {
			Map<String,String> map = new HashMap<String, String>();
			map.put(KEY_SOURCE, source);
			saveEvent(ACTION_ENTER, map);
			startRemedyService();
		}
	}
	
	public void reportUpgradeTrigger(String network, String trigger) {
		if (isRemoteEnabled()) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("网络", network);
			map.put("升级类型", trigger);
			saveEvent("App升级触发", map);
		}
	}
	
	/**
	 * Positions are stored as decimal strings, e.g. pos 2048 becomes "2048".
	 */
	public void reportUpgradeStart(String network, long pos, long total){
		if (isRemoteEnabled()) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("网络", network);
			map.put("下载位置", pos+"");
			map.put("下载总量", total+"");
			saveEvent("App升级开始", map);
		}
	}
	
	public void reportUpgradeDone(String network,long incredRate,String completeCondition){
		if (isRemoteEnabled()) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("网络", network);
			map.put("已下载量", incredRate+"");
			map.put("完成结果", completeCondition);
			saveEvent("App升级完成", map);
		}
	}
	
	public void onPageEnd(String source){
		if (isRemoteEnabled()) {
			Map<String,String> map = new HashMap<String, String>();
			map.put(KEY_SOURCE, source);
			saveEvent(ACTION_LEAVE, map);
		}
	}
	
	/**
	 * Starts a Flurry timed event named by the source itself; logLeaveEvent with the same source
	 * ends it.
	 */
	public FlurryEventRecordStatus logEnterEvent(String source){
		if(!isRemoteEnabled()){
			return FlurryEventRecordStatus.kFlurryEventFailed;
		}
		FlurryEventRecordStatus status = FlurryAgent.logEvent(source, true); //把它设置为计时事件
		logDebug("enter:"+source);
		logDebug("RecordStatus:"+status.toString());
		return status;
	}
	
	/**
	 * The end call gives no status here, so the result is always reported as recorded once the
	 * flag is on.
	 */
	public FlurryEventRecordStatus logLeaveEvent(String source){
		if (!isRemoteEnabled()) {
			return FlurryEventRecordStatus.kFlurryEventFailed;
		}
		
		logDebug("leave:"+source);
		FlurryAgent.endTimedEvent(source); //结束计时事件
		FlurryEventRecordStatus status = FlurryEventRecordStatus.kFlurryEventRecorded;
		logDebug("RecordStatus:"+status.toString());
		return status;
	}
	
	/**
	 * Passed to the SDK directly; nothing is queued.
	 */
	public void recordLocation(float lat, float lng){
		if (isRemoteEnabled()) {
			logDebug("Location:" + lat+":"+lng);
			FlurryAgent.setLocation(lat, lng);
		}
	}
	
	public void recordSourceEvent(String event, String source){
		if (isRemoteEnabled()) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("来源", source);
			saveEvent(event, map);
		}
	}
	
	public void setUserTagged(boolean result){
		userTagged = result;
	}
	
	public boolean isUserTagged(){
		return userTagged;
	}
	
	/**
	 * logSelect and logCancel queue the same title and differ only in the tag key, so the outcome
	 * is told apart by which key is present.
	 */
	public void logSelect(String source, String tag){
		if (isRemoteEnabled()) {
			userTagged = true;
			Map<String,String> map = new HashMap<String, String>();
			map.put("来源", source);
			map.put("标记",tag);
			saveEvent("用户标记_用户标记完成", map);
		}
	}
	
	public void logCancel(String source, String tag){
		if (isRemoteEnabled()) {
			userTagged = true;
			Map<String,String> map = new HashMap<String, String>();
			map.put("来源", source);
			map.put("取消标记",tag);
			saveEvent("用户标记_用户标记完成", map);
		}
	}
	
	/**
	 * Adds the channel from DeviceInfo2 next to the source.
	 */
	public void reportAppActivate(String source){
		if (isRemoteEnabled()) {
			DeviceInfo2 deviceInfo = ServiceLocator.getInstance().getDeviceInfo();
			Map<String,String> map = new HashMap<String, String>();
			map.put("渠道", deviceInfo.getChannel());
			map.put("来源", source);
			saveEvent("应用激活", map);
		}
	}
	
	/**
	 * startTime marks the start of ringing and is the base for getRingSeconds.
	 */
	public void startIncomingCall(String phone){
		incomingCall = new CallSession(phone);
		incomingCall.startTime = System.currentTimeMillis();
	}

	/**
	 * Only a tracked session whose normalized number matches records the answer time.
	 */
	public void onCallAnswered(String phone){
		if (incomingCall != null && incomingCall.matchesNumber(phone)) {
			incomingCall.answerTime = System.currentTimeMillis();
		}
	}
	/**
	 * A matching tracked session is timed, reported and cleared; an untracked blocked number is
	 * reported as intercepted; anything else goes out as an incoming call with zero durations.
	 * Example: ending +8612345 after startIncomingCall("12345") matches, since +86 is stripped on
	 * both sides.
	 */
	public void onCallEnded(String phone){
		if (incomingCall != null && incomingCall.matchesNumber(phone)) {
			incomingCall.endTime = System.currentTimeMillis();
			reportCallEnd(incomingCall);
			incomingCall = null;
		} else if (getBlacklist().isNumberBlocked(phone)) {
			reportInterceptedCall(phone);
		} else {
			reportIncomingCall(phone);
		}
	}
	
	/**
	 * A fresh CallSession is used only for number formatting and default labels; its times stay
	 * zero and both durations are fixed at 0.
	 */
	private void reportIncomingCall(String phone){
		if (isRemoteEnabled()) {
			CallSession call = new CallSession(phone);
			Map<String,String> map = new HashMap<String, String>();
			map.put("号码", call.getNumberPrefix());
			map.put("号码长度", call.getNumberLength());
			map.put("联系人", call.getContactType());
			map.put("识别", call.recognition);
			map.put("网络", getNetworkType());
			map.put("操作", "未拦截");
			map.put("弹窗", "未弹窗");
			map.put("响铃时长", "0");
			map.put("通话时长", "0");
			saveEvent(EVENT_CALL_IN, map);
		}
	}
	
	/**
	 * Same fields as reportIncomingCall except the operation value, which marks the call as
	 * intercepted.
	 */
	private void reportInterceptedCall(String phone){
		if (isRemoteEnabled()) {
			CallSession call = new CallSession(phone);
			Map<String,String> map = new HashMap<String, String>();
			map.put("号码", call.getNumberPrefix());
			map.put("号码长度", call.getNumberLength());
			map.put("联系人", call.getContactType());
			map.put("识别", call.recognition);
			map.put("网络", getNetworkType());
			map.put("操作", "拦截");
			map.put("弹窗", "未弹窗");
			map.put("响铃时长", "0");
			map.put("通话时长", "0");
			saveEvent(EVENT_CALL_IN, map);
		}
	}

	
	/**
	 * Operation, popup status and both durations here come from the session's recorded times
	 * instead of fixed values.
	 */
	private void reportCallEnd(CallSession call){
		if (isRemoteEnabled()) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("号码", call.getNumberPrefix());
			map.put("号码长度", call.getNumberLength());
			map.put("联系人", call.getContactType());
			map.put("识别", call.recognition);
			map.put("网络", getNetworkType());
			map.put("操作", call.getOperation());
			map.put("弹窗", call.popupStatus);
			map.put("响铃时长", call.getRingSeconds());
			map.put("通话时长", call.getTalkSeconds());
			saveEvent(EVENT_CALL_IN, map);
		}
	}
	
	/**
	 * Outgoing reports carry no operation or durations.
	 */
	private void reportOutgoingCall(CallSession call){
		if (isRemoteEnabled()) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("号码", call.getNumberPrefix());
			map.put("号码长度", call.getNumberLength());
			map.put("联系人", call.getContactType());
			map.put("识别", call.recognition);
			map.put("网络", getNetworkType());
			map.put("弹窗", call.popupStatus);
			saveEvent(EVENT_CALL_OUT, map);
		}
	}
	
	/**
	 * Outgoing calls set answerTime, not startTime, at start; startTime stays 0.
	 */
	public void onOutgoingStart(String number){
		outgoingCall = new CallSession(number);
		outgoingCall.answerTime = System.currentTimeMillis();
	}
	
	/**
	 * Without a prior start a new session is made so the call is still reported, with answerTime
	 * 0.
	 */
	public void onOutgoingEnd(String number){
		if (outgoingCall == null) {
			outgoingCall = new CallSession(number);
		}
		outgoingCall.endTime = System.currentTimeMillis();
		reportOutgoingCall(outgoingCall);	
		outgoingCall = null;
	}
	
	/**
	 * When both sessions match the number, the outgoing one takes the label.
	 */
	public void setRecognition(String number, String categoryLabel) {
		if (outgoingCall != null && outgoingCall.matchesNumber(number)) {
			outgoingCall.recognition = categoryLabel;
		} else if (incomingCall != null
				&& incomingCall.matchesNumber(number)) {
			incomingCall.recognition = categoryLabel;
		}
	}
	
	/**
	 * Applies to whichever session exists without checking the number, preferring the outgoing
	 * one.
	 */
	public void setPopupStatus(String popupStatus) {
		if (outgoingCall != null) {
			outgoingCall.popupStatus = popupStatus;
		} else if (incomingCall != null) {
			incomingCall.popupStatus = popupStatus;
		}
	}
	
	public String getNetworkType() {
		NetworkMonitor networkMonitor = ServiceLocator.getInstance().get(NetworkMonitor.class);
		return networkMonitor.getNetworkStatus().getTypeName();
	}
	
	/**
	 * Queries the system call log for an exact number match; an empty number returns false without
	 * querying, and the cursor is closed in finally even if the query throws.
	 */
	private boolean isInCallLog(String number) {
		if (TextUtils.isEmpty(number)) {
			return false;
		}
		boolean inCallLog = false;
		Cursor cursor = null;
		try {
			String selection = "number=?";
			ContentResolver contentResolver = context.getContentResolver();
			cursor = contentResolver.query(Calls.CONTENT_URI, null, selection,
					new String[]{number}, "date DESC");
			if (cursor != null) {
				inCallLog = cursor.getCount() > 0;
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return inCallLog;
	}
	
	protected boolean isContact(String phone) {
		ContactService contactService = ServiceLocator.getInstance().get(ContactService.class);
		return contactService.hasContact(phone);
	}
	
	private PhoneFilterApi getBlacklist(){
		return ServiceLocator.getInstance().get(PhoneFilterApi.class);
	}
	
	public void beginPendingCall(String number){
		pendingCall = new PendingCall(number);
	}
	
	public void setPendingInterceptStatus(String interceptStatus) {
		if (pendingCall != null) {
			pendingCall.interceptStatus = interceptStatus;
		}
	}
	
	/**
	 * Reporting runs on a new thread, and the field is cleared there after reporting, not when
	 * this method returns.
	 */
	public void flushPendingCall(){
		if (pendingCall != null) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					reportSmsReceived(pendingCall);
					pendingCall = null;
				}
			};
			thread.start();
		}
	}
	
	/**
	 * The contact label reflects whatever status the PendingCall background lookup has set by the
	 * time this runs.
	 */
	protected void reportSmsReceived(PendingCall pending) {
		if (isRemoteEnabled() && pending != null) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("号码", pending.getNumberPrefix());
			map.put("号码长度", pending.getNumberLength());
			map.put("联系人", pending.getContactLabel());
			map.put("识别", getNumberCategory(pending));
			map.put("拦截", pending.interceptStatus);
			saveEvent("短信拦截_短信接收", map);
		}
	}
	
	private NumberLookup getTelephonyService(){
		return ServiceLocator.getInstance().get(NumberLookup.class);
	}
	
	/**
	 * A caller found through NumberLookup and CallRecordFormatter that is not a PhotoCallInfo gets
	 * the local label; anything else keeps the default.
	 */
	private String getNumberCategory(PendingCall pending){
		String label = "未识别";
		CallRecordFormatter formatter = CallRecordFormatter.getInstance();
		CallerInfo caller = formatter.findCallerInfo(getTelephonyService().lookupByNumber(pending.getNumber()));
		if (caller != null && !(caller instanceof PhotoCallInfo)) {
			label = "本地";
		}
		return label;
	}

	/**
	 * Stamps the current time, which fixes the event's place in the drain order; this method does
	 * not check the remote flag itself.
	 */
	public void saveEvent(String event, Map<String, String> params){
		long result = eventStore.insertEvent(event, params, System.currentTimeMillis());
		if(params == null){
			logDebug("insert:"+event);
		}else{
			logDebug("insert:"+event+":"+params.toString());
		}
		logDebug("result:"+result);
	}
	
	public FlurryEvent getOldestEvent(){
		return eventStore.getOldestEvent();
	}
	
	public void deleteEvent(FlurryEvent event){
		eventStore.deleteEvent(event);
	}
	
	public int getEventCount(){
		return eventStore.countEvents();
	}

	/**
	 * Times are epoch milliseconds, with 0 meaning not reached. contactType starts at 2 and the
	 * constructor's background thread sets it to 1 for a contact, so reads before that thread
	 * finishes see 2.
	 */
	class CallSession {
		public long startTime;
		public long answerTime;
		public long endTime;
		public int contactType = 2;
		public String recognition = "未识别";
		public String popupStatus = "正常弹出";
		private String number;

		public CallSession(String number) {
			// Stored normalized so matchesNumber compares like with like.
			this.number = normalizeNumber(number);
			Thread thread = new Thread() {
				@Override
				public void run() {
					if (isContact(CallSession.this.number)) {
						contactType = 1;
					}
				}
			};
			thread.start();
		}
		
		/**
		 * Strips only a leading +86, e.g. +8612345 becomes 12345.
		 */
		private String normalizeNumber(String number) {
			if(!TextUtils.isEmpty(number) && number.startsWith("+86")){
				number = number.substring(3, number.length());
			}
			return number;
		}

		/**
		 * Whole seconds by integer division, e.g. answered at 10000 ms and ended at 73500 ms gives
		 * 63.
		 */
		public String getTalkSeconds() {
			String seconds = "0";
			if (answerTime != 0) {
				seconds = (endTime - answerTime) / 1000 + "";
			}
			return seconds;
		}

		/**
		 * Runs from start to answer, or to end when never answered, e.g. start 1000, end 9999, no
		 * answer gives 8.
		 */
		public String getRingSeconds() {
			String seconds = "0";
			if (answerTime == 0) {
				seconds = (endTime - startTime) / 1000 + "";
			} else {
				seconds = (answerTime - startTime) / 1000 + "";
			}
			return seconds;
		}

		/**
		 * Unanswered calls check the block list at report time to choose between intercepted and
		 * rejected.
		 */
		public String getOperation() {
			String operation;
			if (answerTime != 0) {
				operation = "接听";
			} else {
				if (getBlacklist().isNumberBlocked(number)) {
					operation = "拦截";
				} else {
					operation = "拒接";
				}
			}
			return operation;
		}

		/**
		 * Any value other than 1 gives the non-contact label.
		 */
		public String getContactType() {
			String type = "非联系人";
			switch (contactType) {
			case 1:
				type = "联系人";
				break;
			}
			return type;
		}

		public String getNumberLength() {
			String length = "0";
			if (!TextUtils.isEmpty(number)) {
				length = "" + number.length();
			}
			return length;
		}

		/**
		 * First four characters, or the whole number if shorter, e.g. 12345 gives 1234; empty
		 * gives null.
		 */
		public String getNumberPrefix() {
			if (TextUtils.isEmpty(number)) {
				return null;
			}
			if (number.length() < 4) {
				return number;
			} else {
				return number.substring(0, 4);
			}
		}

		public boolean matchesNumber(String phone) {
			return number.equals(normalizeNumber(phone));
		}
	}
	
	/**
	 * Unlike CallSession, the number is kept as given; the constructor's background thread checks
	 * contacts first, then the call log, and leaves status 3 if neither matches.
	 */
	class PendingCall {
		// 1: contact, 2: not a contact but in the call log, 3: unknown
		public int status = 3;
		public String recognition = "未识别";
		public String interceptStatus = "未拦截";
		private String number;

		public PendingCall(String number){
			this.number = number;
			Thread thread = new Thread() {
				@Override
				public void run() {
					if (isContact(PendingCall.this.number)) {
						status = 1;
					} else if (isInCallLog(PendingCall.this.number)) {
						status = 2;
					}
				}
			};
			thread.start();
			
		}

		private String getNumber() {
			return number;
		}

		/**
		 * Strips +86 from the stored number itself, so a later getNumberLength counts the
		 * shortened number: +8612345 gives prefix 1234, then length 5.
		 */
		public String getNumberPrefix() {
			String result = null;
			if (!TextUtils.isEmpty(number)) {
				if(number.startsWith("+86")){
					number = number.substring(3, number.length());
				}
				if (number.length() < 4) {
					result = number;
				} else {
					result = number.substring(0, 4);
				}
			}
			return result;
		}
		
		public String getNumberLength() {
			String length = "0";
			if (!TextUtils.isEmpty(number)) {
				length = "" + number.length();
			}
			return length;
		}
		
		public String getContactLabel(){
			String label = "未知";
			switch (status) {
			case 1:
				label = "联系人";
				break;
			case 2:
				label = "非联系人";
				break;
			}
			return label;
		}
	}
}
