/*
 * Shows a small marking pop-up for one phone number, whose number, time and call duration come
 * from the launching intent, so the number can be tagged with a listed mark or a recorded voice
 * clip. A circle view is dragged by CircleTouchListener: a long enough drag from its left rest
 * opens a MiniMarkListView of tags, and other releases either return the circle or slide it out to
 * close. Picking a tag or sending a clip records the mark through VoiceMarkManager. A chain of
 * animation listeners and MarkMiniHandler messages then runs the slide-in, the seal, the exit fade
 * and finish, in that order. The nested listeners and runnables are static classes that reach into
 * the activity's package-private fields, so those fields are the state they share.
 */
package com.evrovan.valdatra.app.mark.mini;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.service.mark.VoiceMarkManager;
import com.evrovan.valdatra.framework.mark.MarkTag;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.model.CallerInfo;
import com.evrovan.valdatra.app.addcontact.ContactActivityLauncher;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.app.callrecord.CallRecordEvent;
import com.evrovan.valdatra.app.mark.main.MarkActivity;
import com.evrovan.valdatra.app.mark.mini.circle.MarkCircleView;
import com.evrovan.valdatra.app.mark.mini.view.MarkItem;
import com.evrovan.valdatra.app.mark.mini.view.MiniMarkActionListener;
import com.evrovan.valdatra.app.mark.mini.view.MiniMarkListView;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.mark.MarkAudioPlayer;
import com.evrovan.valdatra.app.voice.RecordVoiceActivity;
import com.evrovan.valdatra.core.broadcast.Broadcaster;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.io.StringResolver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import com.evrovan.valdatra.app.util.PingbackService;

/**
 * Implements MiniMarkActionListener so the tag list reports item picks, the more button and
 * voice-row state changes back here.
 */
public class MarkMiniActivity extends BaseActivity implements MiniMarkActionListener {

	// mark list view
	MiniMarkListView miniListView;
	// mark circle
	MarkCircleView circleView;
	// background view
	View bgView;
	// seal view
	View sealView;
	/**
	 * Resting layout of the circle, captured in onCreate and handed back to the circle whenever it
	 * slides in or is restored.
	 */
	ViewGroup.LayoutParams circleLayoutParams;
	/**
	 * Layout of the left-hand circle placeholder, used as the target when the circle slides out to
	 * dismiss.
	 */
	ViewGroup.LayoutParams circleLeftLayoutParams;
	View phoneInfoView;
	private TextView phoneText;

	private TextView phoneTimeText;
    View addContactView;

	/**
	 * Resolved once when the class loads, so ServiceLocator must already hold a context; %s is
	 * filled with the phone number to give one temp file per number.
	 */
	private static final String voiceTempPathFormat = StringResolver.resolvePath(
			ServiceLocator.getInstance().getContext(), "voiceWaveMiniTemp_%s");
	private VoiceMarkManager markManager;
	private MarkAudioPlayer soundPlayer;


	public String phoneNumber;
	private String voiceFilePath = "";

	/**
	 * Makes dismissWithSound count its pingback only once per activity instance; onCreate resets
	 * it.
	 */
	private boolean firstShow = true;
	/**
	 * Used both as the back-key lockout after onCreate and as the pause between the seal message
	 * and the exit message.
	 */
	static long exitIntervalMillis = 1000;
	int marginLeft = 0;

	/**
	 * True from playMarkCircle until the slide-in finishes; while set, touches on the circle and
	 * taps on the background are ignored.
	 */
	boolean isSpeaking = false;
	private long startTime = 0;
	/**
	 * Set when onNewIntent sends a busy circle back to rest; CircleRestoreListener clears it once
	 * the return finishes.
	 */
	boolean pendingCircleReturn = false;

	MarkMiniHandler handler;
	private MarkAudioPlayer voiceTask;
	/**
	 * listener passed to the circle view
	 */
	private Animation.AnimationListener circleAnimListener = new CircleAnimationListener(this);

	/**
	 * Looks the number up in CallInfoCache and returns the CallerInfo's text, or null when there
	 * is no entry; applyMarkResult parses that text.
	 */
	private static String queryMarkName(String phone) {
		Pair<CallerInfo, Integer> found = ServiceLocator.getInstance()
				.getService(CallInfoCache.class).findPairByNumber(phone, 0L);
		CallerInfo mark = found == null ? null : found.first;
		return mark == null ? null : mark.toString();
	}

	private void showPhoneInfo(Intent intent) {
		String phone = intent.getStringExtra("mark_phone"); // 电话
		// Falls back to the current time when the intent carries no time.
		long time = intent.getLongExtra("data", System.currentTimeMillis()); // 日期
		// Duration in seconds as a decimal string; Integer.parseInt below throws
		// NumberFormatException if it is missing or not a number.
		String duration = intent.getStringExtra("time");
		// Numbers of 13 characters or more are cut to their first 11 plus an ellipsis, so a
		// 15-character number shows 11 characters then "...".
		if(!TextUtils.isEmpty(phone) && phone.length() >= 13){
			phoneText.setText(phone.substring(0, 11)+"...");
		}else{
			phoneText.setText(ContactNameUtil.normalizeNumber(phone));
		}
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String dateStr = format.format(new Date(time));
		int intDuration=Integer.parseInt(duration);
		// Under a minute shows seconds, raised to at least 1, so 0 shows 1 second; otherwise
		// minutes plus any leftover seconds: 125 gives 2 minutes 5 seconds and 120 gives just 2
		// minutes.
		if(intDuration<60){
			intDuration=Math.max(1, intDuration);
			duration = intDuration +"秒";
		}else {
			int mins = intDuration / 60;
			int seconds = intDuration % 60;
			StringBuffer sbuffer = new StringBuffer();
			sbuffer.append(mins + "分");
			if (seconds > 0) {
				sbuffer.append(seconds + "秒");
			}
			duration = sbuffer.toString();
		}
		phoneTimeText.setText(dateStr + "  通话" + duration);
	}

	void addContactAndFinish(String number) {
		ContactActivityLauncher.getInstance().startAddContact(this, number, "");
		finish();
	}

	/**
	 * Resets the voice row and hint, then splits the cached mark text on the marker phrase. Text
	 * after the marker is the tag, and text up to the marker minus its last character is the
	 * source hint. Text without the marker becomes the voice row as a whole.
	 */
	private void applyMarkResult(String result, ArrayList<MarkItem> items) {
		miniListView.updateVoiceItem(null);
		miniListView.setTagHint("", "");
		if (!TextUtils.isEmpty(result)) {
			int idx = result.indexOf("人标记为");
			if (idx < 0  ){
				miniListView.updateVoiceItem(new MarkItem(result, 1));
				miniListView.setTagHint("", "");
			} else {
				// Example: for "5人标记为X" idx is 1, so tag is "X" and from is "5人标记".
				String tag = result.substring(idx + "人标记为".length(), result.length());
				String from = result.substring(0, idx + "人标记为".length() - 1);
				if (items != null) {
					boolean inList = false;
					// A tag already offered in the list is not repeated as a voice row; only a tag
					// missing from items gets its own row.
					if (items.size() != 0) {
						for (MarkItem item : items) {
							if (item.getName().equals(tag)) {
								inList = true;
							}
						}
					}
					if (!inList) {
						miniListView.updateVoiceItem(new MarkItem(tag, 1));
					} else
						miniListView.updateVoiceItem(null);
				} else {
					miniListView.updateVoiceItem(null);
				}
				miniListView.setTagHint(tag, from);
			}
		}
	}

	// damped drag distance of the circle
	double computeDragOffset(float position) {
		// Raw horizontal distance from the ACTION_DOWN point; touchStartX, screenWidth and
		// circleOffset are all set by CircleTouchListener on ACTION_DOWN.
		double offset = position - touchStartX;
		// half is the travel from rest to the centre of the screen; for example, width 1080 and a
		// 200-pixel circle give 1080/2 - 100 = 440.
		int half = screenWidth / 2 - circleOffset;
		// At its left rest the circle cannot move further left.
		if (offset < 0.0 && circleView.isLeftSide()) {
			offset = 0.0;
		} else if (offset - half > Double.MIN_VALUE) {
			if (circleView.isLeftSide()) {
				offset = (offset - half) / 2.5 + half;
			} else {
				offset = Math.abs(offset / 2.5);
			}
		}
		return offset;
	}

	/**
	 * Chooses between closing and returning the circle after a release that did not open the list.
	 * A left-side circle closes when dismiss is false, a right-side one closes when dismiss is
	 * true, and every other case restores it and hides the list. The touch listener always passes
	 * true for a left-side circle, so a short left drag restores.
	 */
	void settleCircle(boolean dismiss) {
		if (circleView.isLeftSide()) {
			if (!dismiss) {
				dismissWithSound();
				return;
			}
		} else if (dismiss) {
			dismissWithSound();
			return;
		}
		circleView.restorePosition(circleLayoutParams, circleListener);
		miniListView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Drops any queued exit message (what 1) so playExitAnimation cannot run again after finish.
	 */
	void finishNow() {
		handler.removeMessages(1);
		finish();
	}

	// play the circle animation
	private void playMarkCircle(final String markName){
		isSpeaking = true;
		miniListView.hide();
		circleView.slideIn(circleLayoutParams, new SlideInListener(this), MarkCircleView.getIconResByTag(markName));
	}

	void fadeInBackground() {
		// Fades from half to full opacity over 600 ms.
		Animation animation = new AlphaAnimation(0.5F, 1.0F);
		animation.setDuration(600L);
		bgView = findViewById(R.id.bgView);
		bgView.setAnimation(animation);
		bgView.setVisibility(View.VISIBLE);
	}

	boolean clearPendingCircleReturn() {
		pendingCircleReturn = false;
		return false;
	}
	
	/**
	 * Starts the close path: the circle slides out to the left placeholder, then SlideOutListener
	 * runs playExitAnimation, which leads to fadeOutDialogBg and finishNow. The pingback counts
	 * only the first dismissal of this instance.
	 */
	final void dismissWithSound() {
		if (firstShow) {
			PingbackService.getInst().increamentPingBackCount("AEE");
			firstShow = false;
		}
		circleView.setStateHidden();
		circleView.slideOut(circleLeftLayoutParams, new SlideOutListener(this));
		phoneInfoView.setVisibility(View.INVISIBLE);
		addContactView.setVisibility(View.INVISIBLE);
		// Sound failures are only logged; the slide-out has already started, so dismissal goes on
		// without the click.
		AssetFileDescriptor afd;
		try {
			afd = getAssets().openFd("mini_button.mp3");
			soundPlayer.play(afd, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Turns the manager's entries for argument 0 into list items in the same order; a null list
	 * gives an empty one.
	 */
	private ArrayList<MarkItem> buildMarkItems() {
		ArrayList<MarkItem> markItems = new ArrayList<MarkItem>();
		List<MarkTag> marks = markManager.getEntries(0);
		if (marks != null)
			for (MarkTag mark : marks) {
				markItems.add(new MarkItem(mark.getName(), mark.getType()));
			}
		return markItems;
	}

	/**
	 * Stops playback and deletes the temp file like deleteVoiceFile, then passes -1 so the list
	 * clears the voice row's time.
	 */
	final void discardVoice() {
	    try {
	    	stopVoiceTask();
			File file = new File(voiceFilePath);
			if(file.exists() && file.isFile())
				file.delete();
		}catch (Exception e){
	    	e.printStackTrace();
		}
		miniListView.updateVoiceTime(-1);
	}

	// stops playback and deletes the temporary voice file
	private void deleteVoiceFile() {
		String path = voiceFilePath;
		try {
			stopVoiceTask();
			File file = new File(path);
			if(file.exists() && file.isFile())
				file.delete();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Because of the compareAndSet, stopAndReset runs only when a playback is marked active, and
	 * the flag ends false either way; voiceTask is dropped in every case.
	 */
	private void stopVoiceTask() {
		miniListView.stopVoicePlayback();
		// only stop the voice task if it is running
		if (recordingActive.compareAndSet(true, false) && voiceTask != null) {
			voiceTask.stopAndReset();
		}
		voiceTask = null;
	}

	/**
	 * Same return path as the last branch of settleCircle: circleListener shows the number again
	 * once the circle is back.
	 */
	void restoreCircle() {
		circleView.restorePosition(circleLayoutParams, circleListener);
		miniListView.setVisibility(View.INVISIBLE);
	}

	void showPhoneInfoViews() {
		phoneInfoView.setVisibility(View.VISIBLE);
		addContactView.setVisibility(View.VISIBLE);
	}

	/**
	 * Stamps the seal, then queues message 3 after 300 ms. MarkMiniHandler turns that into message
	 * 1 a further exitIntervalMillis later, which starts the exit. With the default interval the
	 * pop-up closes about 1.3 s after the seal.
	 */
	void playSealAnimation() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.seal_anim);
		sealView.setAnimation(animation);
		sealView.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(3, 300L);
		circleView.markFinished();
		// ask the call log to refresh this number
		Intent intent = new Intent("notify_call_log_refresh");
		// Event type 2 together with this number is sent through the Broadcaster so the call log
		// refreshes it.
		intent.putExtra("call_logr_efresh_type", new CallRecordEvent(2, phoneNumber));
		ServiceLocator.getInstance().getService(Broadcaster.class).send(intent);
	}

	@Override
	public final void onStateChange(int type) {
		// Voice-row events from the list: 3 records a new clip, 2 discards it, 4 plays it back and
		// 1 submits it as the mark.
		switch (type) {
		case 3:
			PingbackService.getInst().increamentPingBackCount("ADQ");
			deleteVoiceFile();
			// Request code 100 is what onActivityResult matches to pick up the recorded bytes.
			Intent intent = new Intent(this, RecordVoiceActivity.class);
			intent.putExtra("key_action_string", 0);
			startActivityForResult(intent, 100);
			break;
		case 2:
			discardVoice();
			break;
		case 4:
			// The compareAndSet lets only one playback run at a time; VoicePlayCallback or
			// stopVoiceTask sets the flag back.
			if (voiceData != null && !TextUtils.isEmpty(voiceFilePath) && recordingActive.compareAndSet(false, true)) {
				voiceTask = new MarkAudioPlayer();
				voiceTask.playVoice(voiceData, voiceFilePath, voiceCallback);

			}
			break;
		case 1:
			if (voiceData != null && voiceData.length > 0) {
				// Missing or empty voice data submits nothing. The fixed tag name selects the
				// circle icon used for a voice mark.
				playMarkCircle("#$audio#$");
				byte[] data = voiceData;
				markManager
						.markVoice(phoneNumber, false, data, null);
				PingbackService.getInst().increamentPingBackCount("AEF");
			}
			break;
		default:
			break;
		}
	}

	// choose an existing mark item that already exist
	@Override
	public final void onMarkItemSelected(MarkItem item) {
		// Shows the chosen tag's icon, then stores the mark with 0 for a good item and 1 for any
		// other, and the current time in milliseconds as text.
		playMarkCircle(item.getName());
		PingbackService.getInst().increamentPingBackCount("AEG");
		// add the mark
		markManager.addRecord(phoneNumber, item.getName(), item.isGood() ? 0 : 1,
				false, 0, String.valueOf(System.currentTimeMillis()), "", "", null, 0);
		// report the mark behavior
		switch (item.getType()) {
		// Types 0 and 1 each get their own counter; other types are not counted here.
		case 0:
			PingbackService.getInst().increamentPingBackCount("mkBad_C");
			break;
		case 1:
			PingbackService.getInst().increamentPingBackCount("mkGood_C");
			break;
		default:
			break;
		}
		// if the selected mark is reserved mark
		String name = item.getName();
		if (markManager.exists(name)) {
			PingbackService.getInst().increamentPingBackCount("mkMiniRsrv_C");
		} else {
			PingbackService.getInst().increamentPingBackCount("mkMiniDIY_C");
		}
	}

	/**
	 * Loads the scale animation twice so the circle and the seal each run their own instance; only
	 * the seal's copy has the listener, which shows the number and add-contact button when it
	 * ends.
	 */
	protected final void playEnterAnimation() {
		Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.scale_circle_animtion);
		Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.scale_circle_animtion);
		animation2.setAnimationListener(new EnterAnimationListener(this));
		circleView.hideTarget();
		circleView.startAnimation(animation1);
		sealView.startAnimation(animation2);
	}
	/**
	 * Fades circle and seal out over 300 ms; ExitAnimationListener then fades the dialog
	 * background and DialogFadeListener finishes the activity.
	 */
	protected final void playExitAnimation() {
		AlphaAnimation animation1 = new AlphaAnimation(1, 0);
		animation1.setDuration(300);
		animation1.setInterpolator(new AccelerateInterpolator());
		animation1.setAnimationListener(new ExitAnimationListener(this));
		circleView.setAnimation(animation1);
		sealView.setAnimation(animation1);
		circleView.setVisibility(View.INVISIBLE);
		sealView.setVisibility(View.INVISIBLE);
	}

	protected final void fadeOutDialogBg() {
		final View view = findViewById(R.id.dialog_bg);

		AlphaAnimation animation1 = new AlphaAnimation(1, 0);
		animation1.setDuration(200);
		animation1.setInterpolator(new AccelerateInterpolator());
		animation1.setAnimationListener(new DialogFadeListener(this));
		view.startAnimation(animation1);
	}

	/**
	 * Bytes returned by the recorder under key_voice_speex_data; null until a recording comes back
	 * with RESULT_OK.
	 */
	private byte[] voiceData;
	/**
	 * Set when a recording arrives so the next onResume redraws the list once.
	 */
	private boolean voiceReady;

	@Override
	public final void onMoreClicked() {
		AssetFileDescriptor afd;
		try {
			afd = getAssets().openFd("mini_more.mp3");
			soundPlayer.play(afd, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		PingbackService.getInst().increamentPingBackCount("mkMiniMore_C");
		// A clone of the launching intent carries the same extras into MarkActivity, with a flag
		// saying it comes from here; this pop-up then finishes.
		final Intent intent = (Intent) getIntent().clone();
		intent.setClass(this, MarkActivity.class);
		intent.putExtra("FROM_MINI_ACTIVITY", true);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode == RESULT_OK)
		{
			if(requestCode == 100) {
				Log.i("MarkMiniActivity", "onActivityResult");
				voiceData = intent.getByteArrayExtra("key_voice_speex_data");
				if(voiceData != null) {
					// Length divided by 3000, at least 1: 7500 bytes show 2 and 2000 bytes show 1.
					miniListView.updateVoiceTime(Math.max(1, voiceData.length/3000));
					voiceReady = true;
				} else {
					miniListView.updateVoiceTime(-1);
				}
			}
		}
		else
		{
			// A cancelled or failed recording clears the voice row's time.
			if(requestCode == 100)
				miniListView.updateVoiceTime(-1);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reset here so each new instance counts its first dismissal.
		firstShow = true;
		markManager = ServiceLocator.getInstance()
				.getService(VoiceMarkManager.class);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mark_mini_layout);

		// The number drives the temp path, the cache lookup and every mark written; an empty
		// number gives a path ending in the bare prefix.
		phoneNumber = getIntent().getStringExtra("mark_phone");
		String fileName = TextUtils.isEmpty(phoneNumber)?"":phoneNumber;
		voiceFilePath = String.format(voiceTempPathFormat, fileName);
		deleteVoiceFile();

		phoneInfoView = findViewById(R.id.v_phone_info);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		phoneTimeText = (TextView) findViewById(R.id.tv_phone_time);
		showPhoneInfo(getIntent());
		bgView = findViewById(R.id.bgView);
		miniListView = (MiniMarkListView) findViewById(R.id.mini_list_view);
		miniListView.setActionListener(this);
		miniListView.setVisibility(View.INVISIBLE);
		sealView = findViewById(R.id.mark_seal);
		circleView = (MarkCircleView) findViewById(R.id.mark_circle);
		circleView.setTargetView(findViewById(R.id.mark_backups));
		// The end of the show animation calls fadeInBackground through circleAnimListener.
		circleView.show(circleAnimListener);
		circleView.setOnTouchListener(circleTouchListener);
		// Captured before any drag so restorePosition and slideIn can put the circle back here.
		circleLayoutParams = circleView.getLayoutParams();
		circleLeftLayoutParams = ((MarkCircleView)findViewById(R.id.mark_circle_left)).getLayoutParams();
		marginLeft = ((ViewGroup.MarginLayoutParams)circleLeftLayoutParams).leftMargin;
		bgView.setOnClickListener(new BackgroundClickListener(this));

		// look up the current mark of the number
		String markName = queryMarkName(phoneNumber);
		ArrayList<MarkItem> markItems = buildMarkItems();
		miniListView.setItems(markItems);
		applyMarkResult(markName, markItems);
		ServiceLocator.getInstance().getService(VoiceMarkManager.class)
				.deleteNumber(this.phoneNumber);

		addContactView = findViewById(R.id.add_contact);
		addContactView.setOnClickListener(new AddContactClickListener(this));
		// Start of the back-key lockout checked in onKeyDown.
		startTime  = System.currentTimeMillis();

		// The handler and sound player serve the seal chain and dismissWithSound.
		handler = new MarkMiniHandler(this);
		soundPlayer = new MarkAudioPlayer();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first clears a list selection. Otherwise it is swallowed for exitIntervalMillis
		// after onCreate: at the default 1000 ms, a press 600 ms in does nothing and one at 1200
		// ms falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (miniListView.hasSelection()) {
				miniListView.clearSelection();
				return true;
			} else {
				if (System.currentTimeMillis() - startTime < exitIntervalMillis)
				{
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// when a new intent arrives
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, such as the clone in onMoreClicked, see the new
		// extras.
		setIntent(intent);
		String newPhone = intent.getStringExtra("mark_phone");
		// An intent without a number leaves the current pop-up as it is.
		if (!TextUtils.isEmpty(newPhone)) {
			phoneNumber = newPhone;
			showPhoneInfo(intent);
			// refresh the circle and the interface
			String markName = queryMarkName(phoneNumber);
			ArrayList<MarkItem> markItems = buildMarkItems();
			applyMarkResult(markName, markItems);

			// Posted to the list's queue so initScrollPosition runs after this callback returns.
			miniListView.post(new ListRefreshRunnable(this));

			// A circle that is not idle is sent back to rest and its seal, foreground and target
			// are cleared, so the new number starts from the resting look.
			if (!circleView.isStateIdle()) {
				pendingCircleReturn = true;
				circleView.restorePosition(circleLayoutParams, circleListener);
				miniListView.setVisibility(View.INVISIBLE);
				phoneInfoView.setVisibility(View.VISIBLE);
				addContactView.setVisibility(View.VISIBLE);
				sealView.setVisibility(View.INVISIBLE);
				circleView.clearForeground();
				circleView.showLogo();
				circleView.hideTarget();
			}
			ServiceLocator.getInstance().getService(VoiceMarkManager.class)
					.deleteNumber(newPhone);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback whenever the pop-up leaves the foreground, for example while
		// RecordVoiceActivity is on top.
		stopVoiceTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On devices whose board is mx2, the list is nudged on every resume after 320 ms;
		// elsewhere it is nudged only once after a recording, with no delay.
		boolean transferData = "mx2".equalsIgnoreCase(android.os.Build.BOARD);
		if(voiceReady || transferData)
		{
			miniListView.postDelayed(new ResumeRunnable(this), transferData ? 320 : 0);
			voiceReady = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Same cleanup as deleteVoiceFile, so the temp clip does not outlive the visible pop-up.
		try {
			stopVoiceTask();
			File file = new File(voiceFilePath);
			if(file.exists() && file.isFile())
				file.delete();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shared by every restore call; shows the number and add-contact button once the circle is
	 * back.
	 */
	MarkActionListener circleListener = new CircleRestoreListener(this);
	float touchStartX = 0;
	boolean unusedFlag = false;
	int unusedCountC = 0;

	/**
	 * True while a voice playback runs; guards case 4 of onStateChange and stopVoiceTask.
	 */
	AtomicBoolean recordingActive = new AtomicBoolean(false);

	int unusedCountD = 0;
	int unusedCountE = 0;
	int unusedCountF = 0;
	/**
	 * Half the circle's width, set on ACTION_DOWN.
	 */
	int circleOffset = 0;
	int unusedCountH = 0;
	int unusedCountI = 0;
	int unusedCountJ = 0;
	int unusedCountK = 0;
	/**
	 * Screen width in pixels, read on each ACTION_DOWN.
	 */
	int screenWidth = 0;

	private View.OnTouchListener circleTouchListener = new CircleTouchListener(this) ;

	private MarkAudioPlayer.OnPlayCompleteListener voiceCallback = new VoicePlayCallback(this);

	/** After the seal: closes the pop-up a moment later. */
	static class MarkMiniHandler extends Handler {
		private final MarkMiniActivity activity;

		MarkMiniHandler(MarkMiniActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Two-step timer: what 3 re-queues what 1 after exitIntervalMillis, and what 1 starts
			// the exit animation; finishNow removes any queued what 1.
			switch (msg.what) {
			case 3:
				sendEmptyMessageDelayed(1, exitIntervalMillis);
				break;
			case 1:
				activity.playExitAnimation();
				break;
			default:
				break;
			}
		}
	}

	/** Base of the pop-up's animation listeners, which act only when an animation ends. */
	abstract static class AnimationEndListener implements Animation.AnimationListener {
		final MarkMiniActivity activity;

		AnimationEndListener(MarkMiniActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** The circle has appeared: the background fades in behind it. */
	static class CircleAnimationListener extends AnimationEndListener {
		CircleAnimationListener(MarkMiniActivity activity) {
			super(activity);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.fadeInBackground();
		}
	}

	static class EnterAnimationListener extends AnimationEndListener {
		EnterAnimationListener(MarkMiniActivity activity) {
			super(activity);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.showPhoneInfoViews();
		}
	}

	static class ExitAnimationListener extends AnimationEndListener {
		ExitAnimationListener(MarkMiniActivity activity) {
			super(activity);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.fadeOutDialogBg();
		}
	}

	static class DialogFadeListener extends AnimationEndListener {
		DialogFadeListener(MarkMiniActivity activity) {
			super(activity);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.finishNow();
		}
	}

	/** The chosen tag's icon is on the circle: the seal is stamped. */
	static class SlideInListener implements MarkActionListener {
		private final MarkMiniActivity activity;

		SlideInListener(MarkMiniActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onActionFinished() {
			// Unlocks touches before the seal starts.
			activity.isSpeaking = false;
			activity.playSealAnimation();
		}
	}

	/** The circle has left the screen: the pop-up fades out. */
	static class SlideOutListener implements MarkActionListener {
		private final MarkMiniActivity activity;

		SlideOutListener(MarkMiniActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onActionFinished() {
			activity.playExitAnimation();
		}
	}

	/** The circle is back at rest: the number and the add-contact button show again. */
	static class CircleRestoreListener implements MarkActionListener {
		private final MarkMiniActivity activity;

		CircleRestoreListener(MarkMiniActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onActionFinished() {
			activity.clearPendingCircleReturn();
			activity.showPhoneInfoViews();
		}
	}

	/** A tap beside the pop-up closes it, unless a mark is being shown. */
	static class BackgroundClickListener implements View.OnClickListener {
		private final MarkMiniActivity activity;

		BackgroundClickListener(MarkMiniActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Ignored while the tag icon is sliding in.
			if (!activity.isSpeaking) {
				activity.dismissWithSound();
			}
		}
	}

	static class AddContactClickListener implements View.OnClickListener {
		private final MarkMiniActivity activity;

		AddContactClickListener(MarkMiniActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens the add-contact screen for the current number and closes the pop-up.
			activity.addContactAndFinish(activity.phoneNumber);
		}
	}

	static class ListRefreshRunnable implements Runnable {
		private final MarkMiniActivity activity;

		ListRefreshRunnable(MarkMiniActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.miniListView.initScrollPosition();
		}
	}

	/** Back from the recorder: the list is redrawn so that the voice row shows its new state. */
	static class ResumeRunnable implements Runnable {
		private final MarkMiniActivity activity;

		ResumeRunnable(MarkMiniActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.miniListView.nudgeScroll();
		}
	}

	static class VoicePlayCallback implements MarkAudioPlayer.OnPlayCompleteListener {
		private final MarkMiniActivity activity;

		VoicePlayCallback(MarkMiniActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPlayComplete() {
			// Clearing the flag lets a later case 4 start a new playback.
			activity.miniListView.stopVoicePlayback();
			activity.recordingActive.set(false);
		}
	}

	/**
	 * Drags the circle. From its resting place on the left, a drag past a quarter of the screen
	 * opens the tag list; with the list open, a tap closes it again and a long drag closes the pop-up.
	 */
	static class CircleTouchListener implements View.OnTouchListener {
		private final MarkMiniActivity activity;

		CircleTouchListener(MarkMiniActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			MarkCircleView circle = activity.circleView;
			// Every touch is refused while a mark is sliding in.
			if (activity.isSpeaking) {
				return false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning false for a down outside the round shape means this listener gets no
				// later events of that gesture.
				if (!circle.isInsideCircle(event.getX(), event.getY())) {
					return false;
				}
				// Width, half-circle size and start point are refreshed on every press for
				// computeDragOffset.
				activity.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
				activity.circleOffset = circle.getWidth() / 2;
				activity.touchStartX = event.getRawX();
				circle.cancelRingAnimation();
				circle.showLogoPressed();
				return true;
			case MotionEvent.ACTION_MOVE:
				circle.setTranslationX((float) activity.computeDragOffset(event.getRawX()));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				double offset = activity.computeDragOffset(event.getRawX());
				// The drag shift is dropped; the final position comes from the state change or
				// animation below.
				circle.setTranslationX(0);
				circle.showLogo();
				int quarter = activity.screenWidth / 4;
				// Example on a 1080-pixel screen: quarter is 270, so a left-side drag that ends
				// 300 pixels right opens the list, while one of 200 pixels goes to settleCircle
				// and restores.
				if (circle.isLeftSide() && offset > quarter) {
					circle.setStateExpanded();
					activity.phoneInfoView.setVisibility(View.INVISIBLE);
					activity.addContactView.setVisibility(View.INVISIBLE);
					activity.miniListView.show();
				} else {
					// With the list open, a release within a quarter screen restores the circle
					// and hides the list, and a longer one closes the pop-up.
					activity.settleCircle(circle.isLeftSide() || Math.abs(offset) > quarter);
				}
				return true;
			default:
				return false;
			}
		}
	}
}
