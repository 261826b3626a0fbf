/*
 * Lets the user tag one phone number. It reads the number, its current tag and the options from
 * the launching intent, then builds a list made of a voice-mark row, one row per stored tag, and
 * an add row. Taps go through the nested listeners into handleMarkItem. That method chooses
 * between marking, changing and taking back, and calls the VoiceMarkManager with a callback. The
 * callbacks route into static handlers that close the wait dialog, tell the user and, on success,
 * update markState and currentTag, rebuild the list and broadcast the change. The result intent
 * returned on the back key or on menu close reports that state and tag.
 */
package com.evrovan.valdatra.app.mark.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.mark.CallLogListener;
import com.evrovan.valdatra.framework.mark.CallLogState;
import com.evrovan.valdatra.framework.mark.MarkTag;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.service.mark.VoiceMarkManager;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.app.appupdate.AppUpdateChecker;
import com.evrovan.valdatra.app.callrecord.CallRecordEvent;
import com.evrovan.valdatra.app.mark.AddTagView;
import com.evrovan.valdatra.app.mark.MarkManager;
import com.evrovan.valdatra.app.mark.MarkTagView;
import com.evrovan.valdatra.app.mark.VoiceMarkView;
import com.evrovan.valdatra.app.mark.MarkAudioPlayer;
import com.evrovan.valdatra.app.ui.BaseSlideMenuActivity;
import com.evrovan.valdatra.app.ui.dialog.ConfirmDialog;
import com.evrovan.valdatra.app.ui.dialog.DialogCallback;
import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.app.ui.dialog.ValdatraEditDialog;
import com.evrovan.valdatra.app.voice.RecordVoiceActivity;
import com.evrovan.valdatra.core.broadcast.Broadcaster;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.DateFormatter;
import com.evrovan.valdatra.core.util.io.StringResolver;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.util.SharedPrefs;

public class MarkActivity extends BaseSlideMenuActivity implements View.OnLongClickListener, DialogCallback {

	/**
	 * Resolved once, when the class loads, through the ServiceLocator context. The %s is filled
	 * with the phone number to give tempFilePath, the path the voice player is handed.
	 */
	private static final String TEMP_FILE_FORMAT = StringResolver
			.resolvePath(ServiceLocator.getInstance().getContext(),
					"voiceWaveMainTemp_%s");

	static String ADD_DIALOG_TYPE_KEY = "cur_add_dialog_type";
	private TextView numberText;
	private TextView numberInfoText;

	private LinearLayout tagContainer;
	private View firstTipView;

	private String phoneNumber;
	/**
	 * Holds 0 when the number arrived with no known tag, 2 once a mark is set, and 1 right after a
	 * mark was taken back. handleMarkItem and MarkClickListener branch on the value 2.
	 */
	int markState;
	/**
	 * Name of the text tag now on the number. refreshTagList selects the row whose name equals it
	 * exactly; null or "" selects no row.
	 */
	String currentTag;
	/**
	 * Recorded voice-mark bytes. Displayed lengths are derived from its size, and playback is
	 * offered only when it is non-empty.
	 */
	byte[] voiceData;
	private VoiceMarkManager markManager;
	/**
	 * Rebuilt by every refreshTagList call, so a reference kept from before a refresh points at a
	 * row that is no longer on screen.
	 */
	VoiceMarkView voiceMarkView;

	MarkTagView selectedTagView;
	MarkAudioPlayer miniMarkRecorder;
	private AddTagView addTagView;
	private CallLogListener recordCallback = new RecordCallback(this);

	/**
	 * True while the mini player plays. compareAndSet on it makes start and stop each happen once,
	 * even if taps and the completion callback race.
	 */
	AtomicBoolean miniBusy = new AtomicBoolean(false);
	/**
	 * Created in onCreate. cancelMark, cancelVoiceMark and showWaitMessage use it without a null
	 * check, so they must not run before onCreate.
	 */
	LoadingDialog waitDialog;
	MarkAudioPlayer.OnPlayCompleteListener miniListener = new MiniListenerImpl(this);
	/**
	 * Stays empty until loadIntentExtras sees a non-empty number.
	 */
	String tempFilePath = "";

	private int markType = 0;
	private boolean isTimeZero = false;
	private final int initialMarkState = 0;
	private boolean fromMiniActivity;
	private boolean hasAutoPlayed = false;
	private int markSource = 0;
	private int markIndex = 0;
	/**
	 * The field starts as true, but loadIntentExtras overwrites it with the extra, and there the
	 * default is false.
	 */
	private boolean markAdd = true;

	/**
	 * 处理标记
	 */
	final void handleMarkItem(MarkTag item) {
		// A voice mark takes priority. A tap while one exists first takes the voice mark back, and
		// CancelVoiceMarkCallback then marks the tapped tag.
		boolean canceling = voiceMarkView.hasVoiceMark();
		if (canceling) { // canceling voice mark
			cancelVoiceMark(true, item);
		} else {
			if (item != null) {
				String text = item.getName();
				int type = item.getType();
				// With a mark set, tapping the same tag toggles it off and tapping another tag
				// replaces it. A null item with no voice mark does nothing.
				if (markState == 2) {
					if (text.equals(currentTag)) {
						cancelMark(text, false);
					} else { // change mark type
						markVoice(text, "修改标记为:" + text, type);
					}
				} else { // mark new
					markVoice(text, "正在标记...", type);
				}
			}
		}
	}

	static void dismissWaitDialog(MarkActivity activity) {
		if (activity.waitDialog != null && activity.waitDialog.isShowing()) {
			activity.waitDialog.dismiss();
		}
	}

	/**
	 * 标记完成后提示结果并刷新标记列表
	 */
	static void onMarkFinished(MarkActivity activity, CallLogState result, String tag) {
		// Called from MarkCallback and RecordCallback. markState still holds its pre-mark value
		// here, so 2 means a tag was changed and any other value means a new mark.
		if (activity.waitDialog != null && activity.waitDialog.isShowing()) {
			activity.waitDialog.dismiss();
		}
		if (result != null) {
			String message = result.getLabel();
			ToastManager toast;
			if (activity.markState == 2) {
				if (TextUtils.isEmpty(message)) {
					message = "\u6807\u8bb0\u5df2\u6539\u4e3a:" + tag;
				}
				toast = ToastManager.getInstance();
			} else {
				// Only new marks update the counters. getTotal and getMissed go to setMarkCounts,
				// and getBlocked goes to setMarkRank only when it is positive, so 0 leaves the
				// rank as it was.
				int count = result.getTotal();
				int total = result.getMissed();
				long time = result.getBlocked();
				MarkManager.getInstance().setMarkCounts(count, total);
				if (time > 0L) {
					MarkManager.getInstance().setMarkRank(time);
				}
				activity.reportMarkStats(tag, true);
				toast = ToastManager.getInstance();
				if (TextUtils.isEmpty(message)) {
					message = "\u6807\u8bb0\u6210\u529f";
				}
			}
			toast.show(message);
		}
		// A null tag keeps the previous currentTag. RecordCallback passes "", which clears the
		// selection, so no text row is highlighted after a voice mark.
		if (tag != null) {
			activity.currentTag = tag;
		}
		// The rebuild runs before markState moves to 2. Selection depends only on currentTag, so
		// this order does not change what is highlighted.
		activity.refreshTagList();
		// The launching intent is kept in step with the new state. For example, a first mark with
		// tag "X" leaves markState at 2 and the intent's tag extra as "X".
		if (activity.markState == 1 || activity.markState == 0) {
			activity.getIntent().putExtra("tag", tag);
			activity.markState = 2;
		}
		activity.notifyMarkChanged();
	}

	/**
	 * 撤销标记完成后刷新标记列表，需要时开始录制语音
	 */
	static void onCancelMarkFinished(MarkActivity activity, CallLogState result, boolean recordVoice) {
		try {
			if (result != null) {
				// Counters are copied only from a result that is not flagged default; a default
				// result leaves the stored counters alone.
				if (!result.isDefault()) {
					int count = result.getTotal();
					int total = result.getMissed();
					long time = result.getBlocked();
					MarkManager.getInstance().setMarkCounts(count, total);
					if (time > 0L) {
						MarkManager.getInstance().setMarkRank(time);
					}
				}
				// Taking a mark back leaves state 1 with no tag, and the intent's tag extra is
				// removed to match.
				activity.markState = 1;
				activity.currentTag = null;
				activity.getIntent().removeExtra("tag");
				activity.refreshTagList();
				activity.markState = 1;
				activity.currentTag = null;
				activity.getIntent().removeExtra("tag");
				activity.refreshTagList();
			}
		} finally {
			activity.notifyMarkChanged();
			if (activity.waitDialog != null && activity.waitDialog.isShowing()) {
				activity.waitDialog.dismiss();
			}
			// recordVoice suppresses the take-back toast, because the recorder opens right away.
			// The recorder opens whenever recordVoice is set, and its result arrives in
			// onActivityResult under request code 100.
			if (result != null && !recordVoice) {
				ToastManager.getInstance().show("\u6807\u8bb0\u5df2\u64a4\u9500");
			}
			if (recordVoice) {
				Intent intent = new Intent(activity, RecordVoiceActivity.class);
				intent.putExtra("key_action_string", 0);
				activity.startActivityForResult(intent, 100);
			}
		}
	}

	static void deleteTempFile(MarkActivity activity, String path) {
		try {
			// The player is released first, since it was handed this path. Any exception is
			// printed and swallowed, so the caller always continues.
			activity.releaseMiniPlayer();
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				file.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 标记号码
	 * 
	 * @param text
	 *            标记文本
	 */
	final void markVoice(final String text, String msg, final int type) {
		// Types 0 and 1 each bump their own pingback counter. Other types, such as the 2 given to
		// tags added on this screen, count nothing.
		switch (type) {
		case 0:
			PingbackService.getInst().increamentPingBackCount("mkBad_C");
			break;
		case 1:
			PingbackService.getInst().increamentPingBackCount("mkGood_C");
			break;
		}
		showWaitMessage(msg);
		// The callback keeps the tag text so the finished or offline handler can make it current.
		// The timestamp is sent as the decimal string of the current epoch milliseconds.
		MarkCallback callback = new MarkCallback(this, text);
		markManager.addRecord(phoneNumber, text, type, isTimeZero, 0,
				String.valueOf(System.currentTimeMillis()), "", "", callback, 0);
	}

	/**
	 * 撤销标记
	 */
	final void cancelMark(final String text, final boolean markNew) {
		// The dialog is dismissed and shown again so it comes back with the new message, even if
		// it was already visible.
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		waitDialog.setMessage("正在撤销标记...");
		waitDialog.show();
		// markNew becomes the callback's recordVoice. When it is true, the recorder opens once the
		// take-back completes.
		CancelMarkCallback callback = new CancelMarkCallback(this, markNew);
		markManager.cancelTag(phoneNumber, text, isTimeZero,
				callback);
		// The voice row is reset right after the request is sent, before its outcome is known.
		voiceMarkView.reset();
	}

	/**
	 * 撤销语音标记
	 */
	private void cancelVoiceMark(final boolean markNew, MarkTag item) {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		waitDialog.setMessage("正在撤销语音标记...");
		waitDialog.show();
		// With markNew and a non-null item, the callback marks that item after the voice mark is
		// gone. undoVoiceMark passes false and null, so nothing follows the take-back.
		CancelVoiceMarkCallback callback = new CancelVoiceMarkCallback(this,
				markNew, item);
		markManager.cancelVoice(phoneNumber,
				isTimeZero, callback);
	}

	/**
	 * Returns true only for an exact, case-sensitive match against a stored tag name. Null or
	 * empty text always gives false.
	 */
	private boolean containsMark(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		} else {
			List<MarkTag> list = markManager.getEntries(0);
			if (list != null) {
				for (MarkTag voiceMark : list) {
					if (text.equals(voiceMark.getName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	static void onCancelMarkFailed(MarkActivity activity, int code) {
		if (activity.waitDialog != null && activity.waitDialog.isShowing()) {
			activity.waitDialog.dismiss();
		}
		// Only codes -2 and -1 get a toast, each with its own message. Any other code just closes
		// the dialog.
		switch (code) {
		case -2:
			ToastManager.getInstance().show("\u64a4\u9500\u6807\u8bb0\u5931\u8d25");
			break;
		case -1:
			ToastManager.getInstance().show("\u7f51\u7edc\u4e0d\u901a");
			break;
		default:
			break;
		}
	}

	/**
	 * 标记已保存在本地，联网后再上传
	 */
	static void onMarkSavedOffline(MarkActivity activity, String tag) {
		// Broadcasts go out first, and the state then moves as it does after an online mark.
		// reportMarkStats gets markNew false, though, so the overall mark counter is not bumped
		// and the stored counts are not touched.
		activity.notifyMarkChanged();
		if (activity.waitDialog != null && activity.waitDialog.isShowing()) {
			activity.waitDialog.dismiss();
		}
		ToastManager.getInstance().show("\u5df2\u4fdd\u5b58\u6807\u8bb0,\u8054\u7f51\u540e\u4e0a\u4f20");
		activity.currentTag = tag;
		activity.refreshTagList();
		activity.reportMarkStats(tag, false);
		if (activity.markState == 1 || activity.markState == 0) {
			activity.getIntent().putExtra("tag", activity.currentTag);
			activity.markState = 2;
		}
	}

	final void reportMarkStats(String text, boolean markNew) {
		// A tag the store already knows bumps one counter, and any other text bumps the other.
		// Only markNew also bumps the overall mark counter.
		if (markManager.exists(text)) {
			PingbackService.getInst().increamentPingBackCount("mkRsrv_C");
		} else {
			PingbackService.getInst().increamentPingBackCount("mkDIY_C");
		}
		if (markNew) {
			PingbackService.getInst().increamentPingBackCount("mked_C");
		}
	}

	private void showWaitMessage(String msg) {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		waitDialog.setMessage(msg);
		waitDialog.show();
	}

	private void loadIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// Everything below needs a non-empty number extra. Without one, the fields keep their
			// previous values.
			phoneNumber = intent.getStringExtra("number");
			if (!TextUtils.isEmpty(phoneNumber)) {
				// 显示标记号码
				String number = TextUtils.isEmpty(phoneNumber) ? ""
						: phoneNumber;
				tempFilePath = String.format(TEMP_FILE_FORMAT, number);
				// Long numbers are cut for display. A 16-digit number shows its first 14 digits
				// followed by "...", while a 15-digit number shows in full.
				numberText.setText(phoneNumber.length() > 15 ? phoneNumber
						.substring(0, 14) + "..." : phoneNumber);
				ContactInfo info = ServiceLocator.getInstance().getService(
						ContactService.class).getContactInfo(ServiceLocator.getInstance()
						.getService(NumberLookup.class).lookupByNumber(phoneNumber));
				String contactName = null;
				if (info != null) {
					contactName = info.name;
				}
				// The date comes from the "data" extra and defaults to now. The formatted text
				// loses its first and last character before it is shown.
				long date = intent.getLongExtra("data",
						System.currentTimeMillis());
				String dateStr = new DateFormatter(System.currentTimeMillis())
						.format(date);
				dateStr = dateStr.substring(1, dateStr.length() - 1);
				if (TextUtils.isEmpty(contactName)) {
					numberInfoText.setText(dateStr);
				} else {
					numberInfoText.setText(contactName + " " + dateStr);
				}
				String time = intent.getStringExtra("time");
				// When present, the extra must be a decimal integer or parseInt throws. "0" sets
				// isTimeZero, any other number clears it, and an absent extra leaves it unchanged.
				if (null != time) {
					if (Integer.parseInt(time) == 0)
						isTimeZero = true;
					else
						isTimeZero = false;
				}
				// 标记标签类型
				markType = intent.getIntExtra("mark_type", 0);
				currentTag = "";

				// Type 0 keeps the tag extra only if it names a stored tag, so an unknown or
				// missing tag gives state 0. Type 1 forces state 2 with an empty tag, and any
				// other type leaves markState unchanged.
				if (markType == 0) {
					currentTag = intent.getStringExtra("tag");
					if (!containsMark(currentTag)) {
						currentTag = "";
					}

					markState = TextUtils.isEmpty(currentTag) ? 0
							: 2;

				} else if (markType == 1) {
					markState = 2;
				}

				markSource = intent.getIntExtra("mark_source", 0);
				markIndex = intent.getIntExtra("mark_index", 0);
				markAdd = intent.getBooleanExtra("mark_add", false);
			}
		}
	}

	/**
	 * 刷新标记列表
	 */
	final void refreshTagList() {
		// Each call discards every row and builds new views. Listeners are therefore attached
		// again, and selectedTagView is found again from currentTag.
		tagContainer.removeAllViews();

		// 添加语音标记按钮
		MarkTag voiceTag = new MarkTag(3, "语音标记");
		voiceMarkView = new VoiceMarkView(this, voiceTag,
				new VoiceMarkViewCallback(this));
		voiceMarkView.setOnClickListener(markClickListener);
		voiceMarkView.setListener(new VoiceMarkRefreshCallback(this));

		if (voiceData != null && voiceData.length > 0) {
			// The displayed length is the byte count divided by 3000, never below 1. For example,
			// 7500 bytes give 2 and 1200 bytes give 1.
			voiceMarkView.setVoiceLength(Math.max(1, voiceData.length / 3000));
		}

		tagContainer.addView(voiceMarkView);

		// 添加普通标记
		List<MarkTag> tags = markManager.getEntries(0);

		selectedTagView = null;
		if (tags != null && tags.size() > 0) {
			for (MarkTag item : tags) {
				MarkTagView view = new MarkTagView(this, item);
				if (currentTag != null) {
					String text = item.getName();
					if (currentTag.equals(text)) {
						view.select();
						selectedTagView = view;
					}
				}
				tagContainer.addView(view);
				view.setOnLongClickListener(this);
				view.setOnClickListener(markClickListener);
				view.setOnTagClickListener(tagClickListener);
			}
		}
		// 添加增加按钮
		addTagView = new AddTagView(this);
		addTagView.setOnClickListener(addTagClickListener);
		tagContainer.addView(addTagView);
		// Type 1 reloads the stored voice bytes for the number. When there are none, the length is
		// set to -1.
		if (markType == 1 && !TextUtils.isEmpty(phoneNumber)) {
			voiceData = markManager.getVoiceData(phoneNumber);
			voiceMarkView
					.setVoiceLength(voiceData != null ? Math.max(1,
							voiceData.length / 3000) : -1);
		}
	}

	final void releaseMiniPlayer() {
		// The player is stopped only if it was flagged as playing, and the flag is cleared in the
		// same step. The reference is dropped and the row reset in every case, so voiceMarkView
		// must already exist.
		if (this.miniBusy.compareAndSet(true, false)) {
			if (this.miniMarkRecorder != null) {
				this.miniMarkRecorder.stopAndReset();
			}
		}
		miniMarkRecorder = null;
		voiceMarkView.reset();
	}

	static void undoVoiceMark(MarkActivity activity) {
		activity.cancelVoiceMark(false, null);
	}

	/**
	 * Called from the back key and from onMenuClosed, so the caller gets the final state and tag
	 * each time this screen leaves.
	 */
	private void setResultIntent() {
		Intent intent = new Intent();
		intent.putExtra("mark_source", markSource);
		intent.putExtra("mark_state", markState);
		intent.putExtra("tag", currentTag);
		intent.putExtra("mark_index",markIndex);
		intent.putExtra("mark_add",markAdd);
		setResult(RESULT_OK, intent);
	}

	/**
	 * 打开添加标记类型的输入框
	 */
	static void showAddTagDialog(MarkActivity activity) {
		// The typed text comes back as the result intent's action and is read in onActivityResult
		// under request code 0.
		Intent intent = new Intent(activity, ValdatraEditDialog.class);
		intent.putExtra("title", "\u6dfb\u52a0\u6807\u8bb0\u7c7b\u578b");
		intent.putExtra("hint", "\u8f93\u5165\u7c7b\u578b");
		intent.setFlags(10);
		intent.putExtra("lengthTip", "\u62b1\u6b49\uff0c\u6700\u591a\u8f93\u516510\u4e2a\u5b57");
		intent.putExtra("EmptyTip", "\u4e0d\u80fd\u4e3a\u7a7a");
		intent.putExtra(ValdatraEditDialog.OPTION_EXTRA, true);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	public final void onDialogResult(Object item) {
		// Receives the tag that onLongClick attached to the delete confirm. currentTag is cleared
		// on a case-insensitive name match so the removed tag does not stay selected.
		if (item instanceof MarkTag) {
			MarkTag data = (MarkTag) item;
			if (!TextUtils.isEmpty(currentTag)
					&& currentTag.equalsIgnoreCase(data.getName())) {
				currentTag = "";
			}
			markManager.removeTag(data);
			refreshTagList();
		}
	}

	@Override
	protected final void onMenuClosed() {
		setResultIntent();
		super.onMenuClosed();
	}

	private View.OnClickListener tagClickListener = new TagClickListener(this);

	// 增加标记
	private View.OnClickListener addTagClickListener = new AddTagClickListener(this);

	private View.OnClickListener markClickListener = new MarkClickListener(
			this);
	public boolean isBusy = false;

	@Override
	public final void onDialogCancel() {
	}

	/**
	 * 通知标记改变
	 */
	public final void notifyMarkChanged() {
		// Two broadcasts go out. One carries only an action; the other is a call-log refresh
		// carrying a CallRecordEvent of kind 2 for this number.
		ServiceLocator.getInstance().getService(Broadcaster.class).send(new Intent(
				"mark.phonelist.MarkPhoneListActivity"));
		Intent intent = new Intent("notify_call_log_refresh");
		CallRecordEvent callRecordEvent = new CallRecordEvent(
				2, phoneNumber);
		intent.putExtra("call_logr_efresh_type", callRecordEvent);
		ServiceLocator.getInstance().getService(Broadcaster.class).send(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// The new tag is stored as type 2 and currentTag is cleared. It is then marked at
				// once, as if its row had been tapped.
				String text = data.getAction();
				if (!TextUtils.isEmpty(text)) {
					MarkTag item = new MarkTag(2, text);
					markManager.addEntry(item);
					currentTag = "";
					handleMarkItem(item);
					refreshTagList();
				}
			}
		} else if (requestCode == 100) {
			if (resultCode == RESULT_OK && data != null) {
				// A non-empty recording is sent as a voice mark, with RecordCallback to handle the
				// outcome. A missing recording shows length -1, and an empty array changes
				// nothing.
				voiceData = data
						.getByteArrayExtra("key_voice_speex_data");
				if (voiceData != null) {
					if (voiceData != null && voiceData.length > 0) {
						showWaitMessage("正在语音标记...");
						voiceMarkView.setVoiceLength(Math.max(1, voiceData.length / 3000));
						markManager.markVoice(phoneNumber, isTimeZero,
								voiceData, recordCallback);
					}
				} else {
					voiceMarkView.setVoiceLength(-1);
				}
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tempFile = tempFilePath;
		try {
			releaseMiniPlayer();
			File tempFileO = new File(tempFile);
			if (tempFileO.exists() && tempFileO.isFile()) {
				tempFileO.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Views can be found only after the layout is set. waitDialog and markManager are created
		// before loadIntentExtras and refreshTagList, because both of those use markManager.
		setSlideContentView(R.layout.mark_activity_layout);
		waitDialog = new LoadingDialog(this, "");
		markManager = ServiceLocator.getInstance().getService(
				VoiceMarkManager.class);

		numberText = (TextView) findViewById(R.id.tv_number);
		numberInfoText = (TextView) findViewById(R.id.tv_number_info);
		tagContainer = (LinearLayout) findViewById(R.id.tag_linear);

		loadIntentExtras();
		refreshTagList();

		// The tip shows while MarkManager still flags a first visit. The "tip" extra picks which
		// pair of strings it shows.
		if (MarkManager.getInstance().isFirstMarkedActivity()) {
			firstTipView = findViewById(R.id.first_tip);
			Intent intent = getIntent();
			boolean isNewerUserTip = false;
			if (intent != null && intent.hasExtra("tip")) {
				isNewerUserTip = intent.getBooleanExtra("tip", false);
			}

			TextView tipTitle = (TextView) findViewById(R.id.tip_title);
			TextView tipContent = (TextView) findViewById(R.id.tip_content);
			if (isNewerUserTip) {
				tipTitle.setText(R.string.mark_tip_3);
				tipContent.setText(R.string.mark_tip_4);
			} else {
				tipTitle.setText(R.string.mark_tip_1);
				tipContent.setText(R.string.mark_tip_2);
			}

			// present for first user
			firstTipView.setOnClickListener(new FirstTipClickListener(this));
			firstTipView.setVisibility(View.VISIBLE);
		}

		fromMiniActivity = getIntent().getBooleanExtra("FROM_MINI_ACTIVITY",
				false);

		if (fromMiniActivity) {
			// When the screen is reached from the mini activity, a stored force-update flag
			// triggers the update check.
			if (SharedPrefs.getInstance().getBoolean("flag_force_update", false)) {
				AppUpdateChecker.checkForceUpdate(this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While a request is pending, the back key is swallowed, so the screen cannot close
			// before its callback arrives.
			if (waitDialog != null && waitDialog.isShowing()) {
				return true;
			}
			setResultIntent();
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onLongClick(View v) {
		List<MarkTag> markList = markManager.getEntries(0);

		// Deleting is refused while exactly one tag is left. Otherwise the confirm dialog carries
		// the tag, which onDialogResult receives.
		if (markList != null && markList.size() == 1) {
			new ConfirmDialog(this, "提示", "需至少保留一个").show();
		} else {
			if (v instanceof MarkTagView) {
				MarkTagView view = (MarkTagView) v;
				MarkTag data = view.getMark();
				ConfirmDialog dlg = new ConfirmDialog(this, this, null, "确定删除标记:"
						+ data.getName());
				dlg.tag = data;
				dlg.show();
			}
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that loadIntentExtras reads the new extras rather than the old
		// ones.
		setIntent(intent);
		loadIntentExtras();
		refreshTagList();
	}

	@Override
	protected void onPause() {
		// Playback stops and the manager's clear runs every time the screen leaves the foreground.
		releaseMiniPlayer();
		markManager.clear();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When launched from the mini activity, the add-tag dialog opens on the first resume only.
		// hasAutoPlayed keeps later resumes from opening it again.
		if (fromMiniActivity && !hasAutoPlayed) {
			addTagClickListener.onClick(null);
			hasAutoPlayed = true;
		}
	}

	/** Hears the outcome of a text mark. */
	static class MarkCallback implements CallLogListener {
		private final MarkActivity activity;
		private final String tag;

		MarkCallback(MarkActivity activity, String tag) {
			this.activity = activity;
			this.tag = tag;
		}

		@Override
		public void onStatusChanged(PhoneNumberInfo number, CallLogState status) {
			onMarkFinished(activity, status, tag);
		}

		/** The server did not take it: the mark stays in the store until it uploads. */
		@Override
		public void onCountChanged(PhoneNumberInfo number, int code) {
			onMarkSavedOffline(activity, tag);
		}
	}

	/** Hears the outcome of a voice mark. */
	static class RecordCallback implements CallLogListener {
		private final MarkActivity activity;

		RecordCallback(MarkActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStatusChanged(PhoneNumberInfo number, CallLogState status) {
			onMarkFinished(activity, status, "");
		}

		@Override
		public void onCountChanged(PhoneNumberInfo number, int code) {
			onMarkSavedOffline(activity, "");
		}
	}

	/** Hears the outcome of taking a text mark back; recordVoice opens the recorder afterwards. */
	static class CancelMarkCallback implements CallLogListener {
		private final MarkActivity activity;
		private final boolean recordVoice;

		CancelMarkCallback(MarkActivity activity, boolean recordVoice) {
			this.activity = activity;
			this.recordVoice = recordVoice;
		}

		@Override
		public void onStatusChanged(PhoneNumberInfo number, CallLogState status) {
			onCancelMarkFinished(activity, status, recordVoice);
		}

		@Override
		public void onCountChanged(PhoneNumberInfo number, int code) {
			onCancelMarkFailed(activity, code);
		}
	}

	/** Hears the outcome of taking the voice mark back; with markNew, the tapped tag is marked next. */
	static class CancelVoiceMarkCallback implements CallLogListener {
		private final MarkActivity activity;
		private final boolean markNew;
		private final MarkTag item;

		CancelVoiceMarkCallback(MarkActivity activity, boolean markNew, MarkTag item) {
			this.activity = activity;
			this.markNew = markNew;
			this.item = item;
		}

		@Override
		public void onStatusChanged(PhoneNumberInfo number, CallLogState status) {
			// voiceData is cleared before the handler rebuilds the list, so the new voice row
			// shows no length.
			activity.voiceData = null;
			onCancelMarkFinished(activity, status, false);
			if (markNew && item != null) {
				activity.markVoice(item.getName(), "正在标记...", item.getType());
			}
		}

		@Override
		public void onCountChanged(PhoneNumberInfo number, int code) {
			onCancelMarkFailed(activity, code);
		}
	}

	/** The voice mark has played to its end. */
	static class MiniListenerImpl implements MarkAudioPlayer.OnPlayCompleteListener {
		private final MarkActivity activity;

		MiniListenerImpl(MarkActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPlayComplete() {
			activity.releaseMiniPlayer();
		}
	}

	/** The voice row's play button: plays the voice mark, or stops it while it plays. */
	static class VoiceMarkViewCallback implements View.OnClickListener {
		private final MarkActivity activity;

		VoiceMarkViewCallback(MarkActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// A tap while playing stops playback. Otherwise playback starts only with non-empty
			// bytes and only if the flag flips from false, so a double tap cannot start two
			// players.
			if (activity.miniBusy.get()) {
				activity.releaseMiniPlayer();
			} else if (activity.voiceData != null && activity.voiceData.length > 0
					&& activity.miniBusy.compareAndSet(false, true)) {
				activity.voiceMarkView.showPlaying();
				activity.miniMarkRecorder = new MarkAudioPlayer();
				activity.miniMarkRecorder.playVoice(activity.voiceData, activity.tempFilePath,
						activity.miniListener);
			}
		}
	}

	/** The voice row's take-back button. */
	static class VoiceMarkRefreshCallback implements View.OnClickListener {
		private final MarkActivity activity;

		VoiceMarkRefreshCallback(MarkActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			undoVoiceMark(activity);
		}
	}

	/**
	 * A tap on a row: a tag is marked (or taken back); the voice row opens the recorder, after
	 * taking back the text mark the number carries.
	 */
	static class MarkClickListener implements View.OnClickListener {
		private final MarkActivity activity;

		MarkClickListener(MarkActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (v instanceof MarkTagView) {
				activity.handleMarkItem(((MarkTagView) v).getMark());
			} else if (v instanceof VoiceMarkView && !((VoiceMarkView) v).hasVoiceMark()) {
				if (activity.markState == 2 && !TextUtils.isEmpty(activity.currentTag)) {
					activity.cancelMark(activity.currentTag, true);
				} else {
					Intent intent = new Intent(activity, RecordVoiceActivity.class);
					intent.putExtra("key_action_string", 0);
					activity.startActivityForResult(intent, 100);
				}
			}
		}
	}

	/** A tap on a tag's name marks with it, as a tap on its row does. */
	static class TagClickListener extends MarkClickListener {
		TagClickListener(MarkActivity activity) {
			super(activity);
		}
	}

	static class AddTagClickListener implements View.OnClickListener {
		private final MarkActivity activity;

		AddTagClickListener(MarkActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			showAddTagDialog(activity);
		}
	}

	/** The first-use tip goes away for good once tapped. */
	static class FirstTipClickListener implements View.OnClickListener {
		private final MarkActivity activity;

		FirstTipClickListener(MarkActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			v.setVisibility(View.GONE);
			MarkManager.getInstance().setFirstMarkedActivity(false);
		}
	}
}
