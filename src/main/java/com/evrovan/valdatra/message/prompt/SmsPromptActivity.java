/*
 * Shows incoming SMS messages in a pop-up over the lock screen, one message per pager page, with a
 * header for sender, time and SIM, and buttons to close, mark read, delete or reply. Each message
 * arrives as a serialized extra in a launching intent. handleIntent appends it to msgNodes, the
 * list instance shared with SmsPromptAdaptor, and showPage then binds the header and the "n/size"
 * badge for the current page. Mark-read and delete change the SMS provider on a background task;
 * on success they drop the page and broadcast which message was removed. The close button,
 * background taps and an emptied list go through exitWithAnimation, which clears the list and
 * finishes after a 400 ms slide-out.
 */
package com.evrovan.valdatra.message.prompt;

import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callrecord.dail.dualsim.DualSimManager;
import com.evrovan.valdatra.app.ui.dialog.ToastBuilder;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.util.ViewUtil;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.dramelix.bean.MsgNode;
import com.dramelix.os.SmsContract;
import com.dramelix.threadchat.ChatListActivity;

import java.util.LinkedList;

public class SmsPromptActivity extends FragmentActivity {

	private View contentListBg;
	private View contentListAnimLayer;
	private ViewPager contentViewPager;
	private SmsPromptAdaptor adapter;
	private View countProgress;
	private TextView countProgressText;
	
	private TextView phoneNumberSingle;
	private TextView phoneNumber;
	private TextView identity;
	private TextView date;
	private TextView dualSimName;
	private View closeButton;
	private View readButton;
	private View deleteButton;
	private View replyButton;
	
	/**
	 * Index of the page that the header and the buttons act on; showPage sets it, and
	 * removeCurrentMsg clamps it after a removal.
	 */
	private int currentIndex = 0;
	
	/**
	 * Read once in onCreate, before the first intent is handled, because handleIntent and bindPage
	 * branch on it.
	 */
	private boolean isDualSim = false;
	
	/**
	 * The same list instance is handed to the adapter, so every change here must be followed by
	 * setMsgNodes and notifyDataSetChanged to keep the pages in step.
	 */
	private LinkedList<MsgNode> msgNodes = new LinkedList<MsgNode>();
	
	/**
	 * Set while the exit animation runs, so repeated close requests start only one animation and
	 * one finish.
	 */
	private boolean isClosing = false;
	
	/**
	 * Created on first use in unlockAndWakeScreen and kept, so onDestroy re-enables the same lock
	 * it disabled.
	 */
	private KeyguardManager.KeyguardLock keyguardLock;
	
	public class SmsPromptPageTransformer implements ViewPager.PageTransformer {

		public void transformPage(View page, float position) {
			float positionOffset = Math.abs(position);
			float offset = 0f;
			float alpha = 0f;
			float scale = 1.0f;
			// Only pages within 0.75 of the center are visible; e.g. position 0.375 gives alpha
			// 0.5, scale 0.85 + 0.5 × 0.15 = 0.925 and an offset of 178 dp × 0.5 minus 0.375 of
			// the page width, while position 0 gives alpha 1, scale 1 and no shift.
			if (positionOffset < 0.75f) {
				alpha = 1.0f - positionOffset / 0.75f;
				scale = 0.85f + (1.0f - Math.abs(position / 0.75f)) * (1.0f - 0.85f);
				offset = DensityUtil.dpToPx(178.0f)
						* position / 0.75f - (page.getWidth() * positionOffset);
			}
			// Pages 0.75 or more from the center stay fully transparent at scale 1 with no shift.
			page.setAlpha(alpha);
			page.setScaleX(scale);
			page.setScaleY(scale);
			page.setTranslationX(offset);
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the window appear over the keyguard and turns the screen on when it opens.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.sogousms_newsms_prompt_layout);
		// Views and the adapter must exist before handleIntent feeds the first message, and the
		// dual-SIM flag must be loaded before bindPage reads it.
		initViews();
		loadDualSimState();
		handleIntent(getIntent());
		playEnterAnimation();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A later message reaching the open pop-up is appended to the same pager, and the screen
		// is woken again.
		handleIntent(intent);
		unlockAndWakeScreen();
	}

	@Override
	protected void onDestroy() {
		// Null when unlockAndWakeScreen never ran or failed before creating the lock.
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
		super.onDestroy();
	}

	private void unlockAndWakeScreen() {
		try{
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			// The keyguard stays disabled until the pop-up is destroyed; the wake lock is acquired and
			// released at once, only so ACQUIRE_CAUSES_WAKEUP switches the screen on.
			if (keyguardLock == null) {
				keyguardLock = km.newKeyguardLock("unLock");
			}
			keyguardLock.disableKeyguard();
			
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK  
		            | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			wl.acquire();
		    wl.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void initViews() {
		contentListBg = findViewById(R.id.sms_prompt_content_list_bg);
		contentListBg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				exitWithAnimation();
			}
			
		});
		contentListAnimLayer = findViewById(R.id.sms_prompt_content_list_anim_layer);
		// The no-op listener makes the layer clickable, so taps on it are consumed there instead
		// of passing to views behind it, such as the background that closes the pop-up.
		contentListAnimLayer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
			
		});
		contentViewPager = ((ViewPager) findViewById(R.id.sms_prompt_content_view_paper));
		adapter = new SmsPromptAdaptor(getSupportFragmentManager());
		// Tapping a page's content opens the reply thread just like the reply button, but it is
		// counted under a different pingback key.
		adapter.setClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				replyMsg();
				PingbackService.getInst().increamentPingBackCount("MSG_Bomb-07");
			}
			
		});
		adapter.notifyDataSetChanged();
		contentViewPager.setAdapter(adapter);
		contentViewPager.setPageTransformer(true,new SmsPromptPageTransformer());
		contentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				showPage(position);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The pixel offset is passed on, and updateAlphaOnScroll turns it into a fraction
				// of the pager width.
				updateAlphaOnScroll(position, positionOffsetPixels);
			}

			public void onPageScrollStateChanged(int state) {
			}
			
		});
		countProgress = findViewById(R.id.sms_prompt_count_progress);
		countProgressText = (TextView) findViewById(R.id.sms_prompt_count_progress_tv);
		phoneNumberSingle = ((TextView) findViewById(R.id.sms_prompt_phone_number_single));
		phoneNumber = ((TextView) findViewById(R.id.sms_prompt_phone_number));
		identity = ((TextView) findViewById(R.id.sms_prompt_identity));
		date = ((TextView) findViewById(R.id.sms_prompt_date));
		dualSimName = ((TextView) findViewById(R.id.sms_prompt_dual_sim_name));
		closeButton = findViewById(R.id.sms_prompt_btn_close);
		readButton = findViewById(R.id.sms_prompt_btn_read);
		deleteButton = findViewById(R.id.sms_prompt_btn_delete);
		replyButton = findViewById(R.id.sms_prompt_btn_replay);
		closeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				exitWithAnimation();
				PingbackService.getInst().increamentPingBackCount("MSG_Bomb-09");
			}
		});
		
		readButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				markAsRead();
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				deleteMsg();
			}
		});
		
		replyButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				replyMsg();
				PingbackService.getInst().increamentPingBackCount("MSG_Bomb-11");
			}
		});
	}

	private void handleIntent(Intent intent) {
		// The key must match the one SmsPromptLauncher writes; a missing extra leaves the pop-up
		// unchanged.
		final MsgNode msgNode = (MsgNode) intent.getSerializableExtra("sms_prompt_msgnode");
		if (msgNode != null) {
			// New messages go to the end while the view stays on currentIndex, so showPage only
			// refreshes the badge count, e.g. from "1/2" to "1/3", without moving to the new page.
			msgNodes.add(msgNode);
			adapter.setMsgNodes(msgNodes);
			adapter.notifyDataSetChanged();
			showPage(currentIndex);
			// The badge pulse runs from the second message on; a single message shows no badge.
			if (msgNodes.size() > 1) {
				playCountAnimation();
			}
			if (!TextUtils.isEmpty(msgNode.genuineAddress)) {
				PingbackService.getInst().increamentPingBackCount("MSG_Bomb-10");
			}
			if (isDualSim) {
				PingbackService.getInst().increamentPingBackCount("MSG_Bomb-05");
			}
		}
	}
	
	private void loadDualSimState() {
		isDualSim = DualSimManager.getInstance().hasDualSim();
	}
	
	private void showPage(int position) {
		// Out-of-range positions are ignored, leaving the header, the badge and currentIndex
		// unchanged.
		if (msgNodes != null && position >= 0 && position < msgNodes.size()) {
			if (msgNodes.size() > 1) {
				final int size = msgNodes.size();
				// Badge width grows with its text: 36 dp up to nine messages, then 45 dp, or 52 dp
				// once the page number itself has two digits; e.g. page 3 of 12 shows "3/12" at 45
				// dp and page 10 of 12 shows "10/12" at 52 dp.
				int width = DensityUtil.dpToPx(this, 36.0f);
				if (size >= 10) {
					width = DensityUtil.dpToPx(this, (position + 1 >= 10 ? 52.0f : 45.0f));
				}
				countProgressText.setText((position + 1) + "/" + size);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) countProgress.getLayoutParams();
				params.width = width;
				countProgress.setLayoutParams(params);
				countProgress.invalidate();
				countProgress.setVisibility(View.VISIBLE);
				countProgressText.setVisibility(View.VISIBLE);
				countProgressText.invalidate();
			} else {
				// With one message the badge is hidden but keeps its space in the layout.
				countProgress.setVisibility(View.INVISIBLE);
				countProgressText.setVisibility(View.INVISIBLE);
			}
			currentIndex = position;
			bindPage(currentIndex);
		}
	}
	
	private void bindPage(int position) {
		MsgNode msgNode = msgNodes.get(position);
		// The contact name is looked up by the thread address, while the shown number prefers
		// genuineAddress when it is set.
		String threadedPhoneNumber = msgNode.address;
		String genuineNumber = TextUtils.isEmpty(msgNode.genuineAddress) ? threadedPhoneNumber : msgNode.genuineAddress;
		String name = getContactName(threadedPhoneNumber);
		String dateString = formatDate(msgNode.date);
		bindContact(genuineNumber, name, dateString);
		if (isDualSim) {
			dualSimName.setVisibility(View.VISIBLE);
			// simId 2 picks the second SIM's name; every other value shows the first SIM's.
			if (msgNode.simId == 2) {
				dualSimName.setText(DualSimManager.getInstance().getSimTwoName());
			} else {
				dualSimName.setText(DualSimManager.getInstance().getSimOneName());
			}
		}
	}
	
	private void bindContact(String number, String name, String date) {
		// With a name, the number and the name show on two lines; without one, only the number is
		// shown, on the single-line view.
		if (!TextUtils.isEmpty(name)) {
			phoneNumber.setText(number);
			identity.setText(name);
			phoneNumber.setVisibility(View.VISIBLE);
			identity.setVisibility(View.VISIBLE);
			phoneNumberSingle.setVisibility(View.INVISIBLE);
		} else {
			// Longer numbers are cut to 20 characters plus "...", so a 25-character address shows
			// only its first 20.
			if (!TextUtils.isEmpty(number) && number.length() > 20) {
				number = number.substring(0, 20) + "...";
			}
			phoneNumberSingle.setText(number);
			phoneNumberSingle.setVisibility(View.VISIBLE);
			phoneNumber.setVisibility(View.INVISIBLE);
			identity.setVisibility(View.GONE);
		}
		this.date.setText(date);
	}
	
	private void updateAlphaOnScroll(int position, float positionOffset) {
		// onPageScrolled reports the left page as position and a non-negative pixel offset, so
		// percent runs from 0 to 1 and the neighbor is position + 1 whenever the drag has moved.
		final float percent = positionOffset / (float) contentViewPager.getMeasuredWidth();
		int nextPosition = position;
		if (percent != 0f) {
			nextPosition = (percent > 0 ? 1 : -1) + position;
		}
		// The header fades only between neighboring messages from different addresses;
		// same-address neighbors leave it untouched.
		if (nextPosition >= 0 && nextPosition < msgNodes.size() && nextPosition != position) {
			final MsgNode msgNode = msgNodes.get(nextPosition);
			final MsgNode cachedMsgNode = msgNodes.get(position);
			if (!TextUtils.equals(msgNode.address, cachedMsgNode.address)) {
				float alpha = 0;
				float absPercent = Math.abs(percent);
				// The header fades out over the first 60 percent of the drag while still showing
				// the current message, then switches to the next one and fades back in; e.g. 0.3
				// gives alpha 0.5 on the current message, 0.8 gives 1 − 0.2/0.4 = 0.5 on the next,
				// and the switch happens at alpha 0.
				if (absPercent < 0.6f) {
					alpha = 1.0f - (absPercent / 0.6f);
					bindPage(position);
				} else {
					alpha = 1.0f - (1.0f - absPercent) / 0.4f;
					bindPage(nextPosition);
				}
				phoneNumberSingle.setAlpha(alpha);
				phoneNumber.setAlpha(alpha);
				identity.setAlpha(alpha);
				dualSimName.setAlpha(alpha);
				date.setAlpha(alpha);
			}
		}
	}
	
	private void playCountAnimation() {
		countProgress.clearAnimation();
		
		Animation progressAnim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				float scale = 1;
				float alpha = 1;
				// Over 500 ms the badge grows to 1.1 by 0.33, returns to 1 at 0.495, dips to 0.85
				// at 0.66 and ends at 1, fading in over the first half; e.g. at 0.58 the scale is
				// 1 + 0.15 × (−0.085 / 0.165) ≈ 0.92.
				if (interpolatedTime < 0.33f) {
					scale = 1.0f + 0.1f * interpolatedTime / 0.33f;
				} else if (interpolatedTime < 0.495f) {
					scale = 1.0f + 0.1f * (0.495f - interpolatedTime) / 0.165f;
				} else if (interpolatedTime < 0.660f) {
					scale = 1.0f + 0.15f * (0.495f - interpolatedTime) / 0.165f;
				} else {
					scale = 1.0f - (0.15f * (1.0f - interpolatedTime) / 0.34f);
				}
				if (interpolatedTime < 0.5f) {
					alpha = interpolatedTime / 0.5f;
				}
				countProgress.setScaleX(scale);
				countProgress.setScaleY(scale);
				countProgress.setAlpha(alpha);
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}

		};
		progressAnim.setDuration(500);
		countProgress.startAnimation(progressAnim);
		// The text fades in only when the badge first appears, at two messages; later counts just
		// change the text.
		if (msgNodes.size() == 2) {
			AlphaAnimation textAnim = new AlphaAnimation(0f, 1.0f);
			textAnim.setDuration(500);
			countProgressText.startAnimation(textAnim);
		}
	}
	
	private void removeCurrentMsg() {
		try {
			// Keeps currentIndex valid after dropping the page: removing the last of three
			// messages at index 2 leaves index 1, and removing the only message closes the pop-up.
			if (currentIndex >= 0 && currentIndex < msgNodes.size()) {
				msgNodes.remove(currentIndex);
				adapter.setMsgNodes(msgNodes);
				// The adapter answers POSITION_NONE for every page, so this rebuilds all pages
				// from the shortened list.
				adapter.notifyDataSetChanged();
				if (currentIndex >= msgNodes.size()) {
					currentIndex = Math.max(0, msgNodes.size() - 1);
				}
				if (msgNodes.size() <= 0) {
					exitWithAnimation();
				} else {
					showPage(currentIndex);
				}
				// Moves the pager to the clamped index so the visible page matches the header that
				// showPage bound.
				contentViewPager.setCurrentItem(currentIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void markAsRead() {
		PingbackService.getInst().increamentPingBackCount("MSG_Bomb-06");
		if (currentIndex >= 0 && currentIndex < msgNodes.size()) {
			// The node is captured at the tap, so the broadcast on completion names the message
			// that was acted on.
			final MsgNode msgNode = msgNodes.get(currentIndex);
			final int msgId = msgNode.msgId;
			TaskExecutor.getInstance().execute(new BackgroundTask(){

				@Override
				protected Object doWork() throws Exception {
					boolean result = false;
					try {
						ContentValues cv = new ContentValues();
						// Sets the provider's read column to 1 for the row whose _id is the
						// message id; success means at least one row changed.
						cv.put("read", 1);
						int count = getContentResolver().update(SmsContract.MSG_URI,
								cv, "_id=" + msgId,
								null);
						result = (count > 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return new Boolean(result);
				}
				
				@Override
				protected void onCompletion(Object resultObject, Throwable e,
						boolean cancelled) {
					Boolean result = (Boolean) resultObject;
					// A null result counts as failure too, and any failure shows the permission
					// toast while the page stays.
					if (result != null && result.booleanValue()) {
						removeCurrentMsg();
						broadcastRemoveNotification(msgNode);
					} else {
						showToast("短信标为已读失败，请确认手机已授予蓝鲸来电管家短信操作权限");
					}
				}
				
			});
		} else {
			// With no valid current message, the button just closes the pop-up.
			exitWithAnimation();
		}
	}
	
	private void deleteMsg() {
		PingbackService.getInst().increamentPingBackCount("MSG_Bomb-08");
		if (currentIndex >= 0 && currentIndex < msgNodes.size()) {
			final MsgNode msgNode = msgNodes.get(currentIndex);
			final int msgId = msgNode.msgId;
			TaskExecutor.getInstance().execute(new BackgroundTask(){

				@Override
				protected Object doWork() throws Exception {
					boolean result = false;
					try {
						// Deletes the provider row with that _id; zero rows removed counts as
						// failure.
						int count = getContentResolver().delete(SmsContract.MSG_URI, "_id=" + msgId, null);
						result = (count > 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return new Boolean(result);
				}

				@Override
				protected void onCompletion(Object resultObject, Throwable e,
						boolean cancelled) {
					Boolean result = (Boolean) resultObject;
					if (result != null && result.booleanValue()) {
						removeCurrentMsg();
						broadcastRemoveNotification(msgNode);
					} else {
						showToast("短信删除失败，请确认手机已授予蓝鲸来电管家短信操作权限");
					}
				}
				
			});
		} else {
			exitWithAnimation();
		}
	}
	
	private void broadcastRemoveNotification(MsgNode msgNode) {
		final Intent intent = new Intent();
		final Bundle bundle = new Bundle();
		bundle.putSerializable("msgNode", msgNode);
		intent.putExtras(bundle);
		// The message goes under the "msgNode" key, so a receiver of this action can tell which
		// message it concerns.
		intent.setAction("android.dramelix.sms.remove_notification");
		sendBroadcast(intent);
	}
	
	private void showToast(String text) {
		ToastBuilder.make(this, text, 1500).show();
	}
	
	private void replyMsg() {
		if (currentIndex >= 0 && currentIndex < msgNodes.size()) {
			final MsgNode msgNode = msgNodes.get(currentIndex);
			final int threadId = msgNode.threadId;
			// A thread id of 0 or less cannot open a conversation, so the toast is shown and the
			// pop-up stays.
			if (threadId > 0) {
				broadcastRemoveNotification(msgNode);
				ChatListActivity.gotoChatListActivity(this, threadId, 0);
				// Reply leaves at once, without the exit animation, after opening the thread.
				finish();
			} else {
				showToast("短信回复失败，请确认手机已授予蓝鲸来电管家短信操作权限");
			}
		} else {
			exitWithAnimation();
		}
	}
	
	private String getContactName(String phoneNumber) {
		try {
			// An exception from either service, or a null info reaching getType, lands in the
			// catch and yields the empty name.
			NumberLookup lookup = ServiceLocator.getInstance().getService(NumberLookup.class);
			PhoneNumberInfo info = lookup.lookupByNumber(phoneNumber);
			ContactService contacts = ServiceLocator.getInstance().getService(ContactService.class);
			String name = contacts.getDisplayName(info);
			if (!TextUtils.isEmpty(name)) {
				return name;
			}
			int type = info.getType();
			// For kinds 3 and 4 (international, special region) without a contact name, the country
			// or region is the name; on any failure the name is empty, and the bare number is shown.
			if (type == 3 || type == 4) {
				name = info.getRegion();
				if (!TextUtils.isEmpty(name)) {
					return name;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	private String formatDate(long date) {
		String format = "M月d日 HH:mm";
		final long milliSeconds = date;
		// Today shows only the time, and yesterday (the date plus one day falls today) gets a
		// yesterday prefix; anything older also shows month and day, e.g. a message from two days
		// ago at 09:05 prints its month and day, then 09:05.
		if (DateUtils.isToday(milliSeconds)) {
			format = "HH:mm";
		} else {
			if (DateUtils.isToday(milliSeconds + DateUtils.DAY_IN_MILLIS)) {
				format = "昨天 HH:mm";
			}
		}
		return TimeFormatter.format(milliSeconds, format);
	}
	
	private void playEnterAnimation() {
		/* 延迟加载弹出通知动画 */
		ViewUtil.postDelayed(contentListAnimLayer, 30, new Runnable() {
			
			public void run() {
				contentListAnimLayer.clearAnimation();
				contentListBg.clearAnimation();
				
				final TranslateAnimation layerAnimation = new TranslateAnimation(
						0, 0, contentListAnimLayer.getHeight(), 0);
				layerAnimation.setDuration(1000);
				// fillAfter keeps the end state, so the layer and the background stay in place
				// once the animation stops.
				layerAnimation.setFillAfter(true);
				layerAnimation
						.setInterpolator(new AccelerateDecelerateInterpolator());
				
				contentListAnimLayer.setVisibility(View.VISIBLE);
				contentListAnimLayer.startAnimation(layerAnimation);

				final AlphaAnimation bgAlphaAnimation = new AlphaAnimation(0.0f,
						0.65f);
				bgAlphaAnimation.setDuration(1000);
				bgAlphaAnimation.setFillAfter(true);

				contentListBg.setVisibility(View.VISIBLE);
				contentListBg.startAnimation(bgAlphaAnimation);
			}
			
		});
	}
	
	private void exitWithAnimation() {
		// Clearing msgNodes first makes the buttons' index checks fail, so taps during the 400 ms
		// slide-out fall through to this guarded call and are ignored.
		if (!isClosing) {
			msgNodes.clear();
			isClosing = true;
			contentListAnimLayer.clearAnimation();
			TranslateAnimation layerAnimation = new TranslateAnimation(
					0, 0, 0, contentListAnimLayer.getHeight());
			layerAnimation.setDuration(400);
			layerAnimation.setFillAfter(true);

			layerAnimation.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					isClosing = false;
					// The activity finishes only when the slide-out ends, after the background has
					// faded over the same 400 ms.
					finish();
				}

			});
			contentListAnimLayer.setVisibility(View.VISIBLE);
			contentListAnimLayer.startAnimation(layerAnimation);

			contentListBg.clearAnimation();
			final AlphaAnimation bgAlphaAnimation = new AlphaAnimation(0.65f,
					0.0f);
			bgAlphaAnimation.setDuration(400);
			bgAlphaAnimation.setFillAfter(true);

			contentListBg.setVisibility(View.VISIBLE);
			contentListBg.startAnimation(bgAlphaAnimation);
		}
	}

}
