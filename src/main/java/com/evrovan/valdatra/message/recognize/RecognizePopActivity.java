/*
 * Shows a bottom pop-up for a recognised SMS, either a verification code or a train or flight
 * trip, built from Intent extras. onCreate reads the extras into fields, fills and shows the views
 * for the pop style, starts the slide-in and fade-in, then counts a pingback for the style.
 * onClick matches a pressed button by its displayed text against the three static labels, so each
 * button's text is also its action key. Back, tapping the layer and each button all run the exit
 * animation, and the end of its fade is what finishes the activity.
 */
package com.evrovan.valdatra.message.recognize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.util.ViewUtil;
import com.evrovan.valdatra.core.util.ClipboardUtil;
import com.evrovan.valdatra.framework.acts.schemes.SchemeIntents;
import com.dramelix.bean.MsgNode;

public class RecognizePopActivity extends Activity implements View.OnClickListener {
	/**
	 * onClick compares a pressed TextView's text with these labels, ignoring case, so changing a
	 * label changes which button triggers which action.
	 */
	public static String originalTextLabel = "短信原文";
	public static String checkInLabel = "航班值机";
	public static String copyCodeLabel = "复制验证码";
	private String title;
	private String popStyle;
	private String smsThreadId;
	private String numberInfo;
	/**
	 * The code shown and copied in vericode style; numberInfo, when non-empty, is shown in
	 * brackets before it.
	 */
	private String numberRecognizeContent;
	/**
	 * Trip fields, read only when popStyle is not vericode; otherwise they stay null.
	 */
	private String startFrom, startTime, arrived, arrivedTime;
	/**
	 * Window height in pixels, used as the base of the slide-in start offset.
	 */
	private int screenHeight;
	private View animLayer;
	private View headerView;
	private View animBg;
	private MsgNode msgNode;
	/**
	 * Shared by both animations; the exit animation replaces it with the fade whose end finishes
	 * the activity.
	 */
	private AlphaAnimation alphaAnimation;

	/**
	 * Never returns null: a null intent, a missing extra or an empty extra all give "", so later
	 * equals checks and Html.fromHtml always get a string.
	 */
	private String getStringExtraOrEmpty(Intent intent, String key) {
		if (intent == null) {
			return "";
		} else {
			String result = intent.getStringExtra(key);
			if (TextUtils.isEmpty(result)) {
				result = "";
			}
			return result;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow()
				.setBackgroundDrawableResource(R.color.transparent_valdatra);
		screenHeight=getWindow().getWindowManager().getDefaultDisplay().getHeight();
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.recognize_pop_dialog_layout);
		// Order matters: the extras must be in fields before bindViews fills views from them, and
		// bindViews must set animLayer, animBg and headerView before the animation runnable reads
		// them.
		readIntentExtras(getIntent());
		bindViews();
		playEnterAnimation();
		reportPopStyle();
	}
	/**
	 * Only the three known styles map to pingback keys; an unknown or empty style sends nothing.
	 */
	private void reportPopStyle(){
		String pingback = "";
		if ("vericode".equals(popStyle)) {
			pingback = "sms_VC_ZX";
		} else if ("flight".equals(popStyle)) {
			pingback = "sms_CONTENT_JP_ZX";
		} else if ("train".equals(popStyle)) {
			pingback = "sms_CONTENT_HCP_ZX";
		} 
		if (!TextUtils.isEmpty(pingback)) {
			PingbackService.getInst().increamentPingBackCount(pingback);
		}
	}
	private void playEnterAnimation(){
		// Posted with a 10 ms delay, so it runs after onCreate has returned and the layout is in
		// place.
		animLayer.postDelayed(
				new Runnable() {

					@Override
					public void run() {
						animLayer.clearAnimation();
						animBg.clearAnimation();
						// 弹出层从屏幕底部移入
						Pair<Integer,Integer> viewSize=ViewUtil.getViewSize(headerView);
						// Start offset is screenHeight minus the second value ViewUtil gives for
						// headerView; e.g. 1920 and 120 give 1800, so the layer starts 1800 px
						// lower and slides up to 0 over 250 ms.
						int screenOffhead=screenHeight-viewSize.second;
						TranslateAnimation translateAnimation = new TranslateAnimation(
								0, 0, screenOffhead, 0);
						translateAnimation.setDuration(250);
						translateAnimation.setInterpolator(new LinearInterpolator());
						// Fill-after keeps the layer at its final position once the animation
						// ends.
						translateAnimation.setFillAfter(true);
						translateAnimation
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
									}
								});
						animLayer.startAnimation(translateAnimation);
						// 半透明框动画
						alphaAnimation = new AlphaAnimation((float) 0,
								(float) 0.65);
						alphaAnimation.setDuration(250);
						alphaAnimation.setInterpolator(new LinearInterpolator());
						// Holds the dim at 0.65 until the exit fade replaces it.
						alphaAnimation.setFillAfter(true);
						animBg.setVisibility(View.VISIBLE);
						animBg.setAnimation(alphaAnimation);
						animBg.startAnimation(alphaAnimation);
					}
				}, 10);
	}
	/**
	 * Slides the layer down by its own height while fading the dim from 0.65 to 0.01; both last
	 * 250 ms, and only the fade's end calls finish.
	 */
	private void playExitAnimation(){
		animLayer.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				animLayer.clearAnimation();
				animBg.clearAnimation();

				TranslateAnimation backTranslateAnimation = new TranslateAnimation(
						0, 0, 0, animLayer.getHeight());
				backTranslateAnimation.setDuration(250);
				backTranslateAnimation.setFillAfter(true);

				animLayer.setVisibility(View.VISIBLE);
				animLayer.startAnimation(backTranslateAnimation);
				alphaAnimation = new AlphaAnimation((float) 0.65,
						(float) 0.01);
				alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				alphaAnimation.setDuration(250);
				alphaAnimation.setFillAfter(true);
				alphaAnimation
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								RecognizePopActivity.this.finish();
							}

						});
				animBg.setVisibility(View.VISIBLE);
				animBg.startAnimation(alphaAnimation);
			}
		}, 30);
	}
	/**
	 * GONE frees the view's space; when not clickable the listener is removed as well, so the view
	 * never reaches onClick.
	 */
	private void setViewState(int viewId, boolean isVisible, boolean clickable) {
		View view = findViewById(viewId);
		view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		view.setClickable(clickable);
		view.setOnClickListener(!clickable ? null : this);
	}

	private void setViewBackground(int viewId, int drawableId) {
		View view = findViewById(viewId);
		view.setBackgroundResource(drawableId);
	}

	/**
	 * Text is parsed as HTML, so the font tag in the vericode text shows in colour; the view is
	 * also forced visible, overriding an earlier GONE.
	 */
	private void setHtmlText(int viewId, String text) {
		TextView tv = (TextView) findViewById(viewId);
		tv.setText(Html.fromHtml(text));
		tv.setVisibility(View.VISIBLE);
	}

	private void readIntentExtras(Intent intent) {
		if (intent != null) {
			title = getStringExtraOrEmpty(intent, "extra_title");
			popStyle = getStringExtraOrEmpty(intent,
					"extra_pop_style");
			smsThreadId = getStringExtraOrEmpty(intent,
					"extra_sms_thread_id");
			// Kept for the thread id fallback below.
			msgNode=intent.getParcelableExtra("msg_node");
			if ("vericode".equalsIgnoreCase(popStyle)) {
				numberInfo = getStringExtraOrEmpty(intent,
						"extra_number_info");
				numberRecognizeContent = getStringExtraOrEmpty(intent,
						"extra_number_recognize_content");
			} else {
				startFrom = getStringExtraOrEmpty(intent,
						"extra_start_from");
				startTime = getStringExtraOrEmpty(intent,
						"extra_start_time");
				arrived = getStringExtraOrEmpty(intent,
						"extra_arrived");
				arrivedTime = getStringExtraOrEmpty(intent,
						"extra_arrived_time");
			}
			// With no thread id extra, the node's threadId is used; openChatList later parses this
			// value as an int.
			if (TextUtils.isEmpty(smsThreadId)) {
				smsThreadId = String.valueOf(msgNode.threadId);
			}
		}
	}

	/**
	 * The separator shows only when both buttons show; e.g. train style passes "" as the right
	 * text, hiding the right button and the separator.
	 */
	private void setButtons(String leftText, String rightText) {
		boolean hasLeft = setButtonText(R.id.recog_left_btn, leftText, true);
		boolean hasRight = setButtonText(R.id.recog_right_btn, rightText, true);

		setViewState(R.id.recog_btn_sep, hasLeft && hasRight, false);
	}

	/**
	 * Returns whether the button is shown: empty text hides it, any other text is set as HTML and
	 * shown.
	 */
	private boolean setButtonText(int actionId, String text, boolean clickable) {
		if (TextUtils.isEmpty(text)) {
			setViewState(actionId, false, clickable);
			return false;
		} else {
			setHtmlText(actionId, text);
			setViewState(actionId, true, clickable);
			return true;
		}
	}

	private void bindViews() {
		animLayer = findViewById(R.id.recog_anim_layer);
		animBg = findViewById(R.id.recog_anim_bg);
		headerView =  findViewById(R.id.recog_header);
		// Tapping the sliding layer itself dismisses the pop-up through onClick.
		animLayer.setOnClickListener(this);

		setHtmlText(R.id.recog_pop_title, this.title);
		boolean isVerifyCode = "vericode".equalsIgnoreCase(popStyle);
		setViewState(R.id.recog_content_vericode, isVerifyCode, false);
		setViewState(R.id.recog_content_train_plane, !isVerifyCode, false);
		if (!isVerifyCode) {
			boolean isTrain = "train".equalsIgnoreCase(popStyle);
			setViewBackground(R.id.recog_content_train_plane_icon,
					isTrain ? R.drawable.recog_pop_icon_train
							: R.drawable.recog_pop_icon_plane);
			// Train gets only the original-text button; any other non-vericode style also gets the
			// check-in button.
			setButtons(originalTextLabel, isTrain ?"":checkInLabel);
			setHtmlText(R.id.recog_content_start_from, startFrom);
			setHtmlText(R.id.recog_content_start_time, startTime);
			setHtmlText(R.id.recog_content_end_with, arrived);
			setHtmlText(R.id.recog_content_end_time, arrivedTime);
		} else {
			// E.g. numberInfo "A" and code "1234" give "【A】" + label + the code in green; an empty
			// numberInfo drops the bracketed part.
			setHtmlText(
					R.id.recog_content_vericode,
					String.format("%s验证码<font color='#5ad705'>%s</font>",
							TextUtils.isEmpty(numberInfo) ? "" : "【"
									+ numberInfo + "】",
							numberRecognizeContent));
			setButtons(originalTextLabel, copyCodeLabel);
		}
	}

	private void copyVerifyCode() {
		PingbackService.getInst().increamentPingBackCount("sms_VC_COPY");
		ClipboardUtil.copyText(numberRecognizeContent, this);
	}

	private void openChatList() {
		// smsThreadId must parse as an int; a parse failure or any error opening the list is
		// printed and swallowed, leaving only the exit animation.
		try {
			com.dramelix.threadchat.ChatListActivity
					.gotoChatListActivity(this, Integer.parseInt(smsThreadId), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openFlightPage() {
		String url = "http://m.ctrip.com/webapp/flight/#checkin";
		Intent intent = SchemeIntents.buildIntentFromUri(url, "值机");
		startActivity(intent);
		PingbackService.getInst().increamentPingBackCount("sms_CONTENT_JP_DJHBZJ");
	}

	/**
	 * Back does not finish at once; the activity closes when the exit fade ends.
	 */
	@Override
	public void onBackPressed() {
		playExitAnimation();
	}

	/**
	 * The exit animation is started first; the chosen action then runs at once while the pop-up is
	 * still sliding out.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.recog_anim_layer){
			playExitAnimation();
		}else if (v instanceof TextView) {
			playExitAnimation();
			String text=((TextView)v).getText().toString();
			if (copyCodeLabel.equalsIgnoreCase(text)) {
				copyVerifyCode();
			} else if (originalTextLabel.equalsIgnoreCase(text)) {
				openChatList();
			}else if (checkInLabel.equalsIgnoreCase(text)) {
				openFlightPage();
			}
		}
	}
}
