/*
 * Shows an update confirmation sheet filled from three Intent extras: version, change notes, and a
 * line with time and size. On create, the content layer slides up from below while a background
 * fades in. Every exit (OK, Cancel, a tap on the background, or Back) plays the reverse animation
 * and finishes the activity when the fade ends. Only OK sets RESULT_OK, with an empty Intent,
 * which the caller takes as the signal to start the download.
 */
package com.evrovan.valdatra.app.settingnewstyle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.sg.valdatra.R;

public class AppUpdateConfirmDialog extends Activity implements OnClickListener {

	/**
	 * Extra keys read in initViews; callers such as AboutActivity write them when they build the
	 * Intent.
	 */
	public static String EXTRA_VERSION = "app_version";
	public static String EXTRA_CONTENT = "update_content";
	public static String EXTRA_TIME_SIZE = "update_time_size";

	private AlphaAnimation bgFadeAnim;
	private View animLayer;
	private View animBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_update_confirm_dialog_layout);
		initViews();
		showWithAnimation();
	}

	private void initViews() {
		animLayer = findViewById(R.id.confirm_dialog_anim_layer);
		animBg = findViewById(R.id.confirm_dialog_anim_bg);
		animBg.setOnClickListener(this);
		View cancel = findViewById(R.id.confirm_dilog_cancle);
		View ok = findViewById(R.id.confirm_dilog_ok);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);

		Intent intent = getIntent();
		String version = intent.getStringExtra(EXTRA_VERSION);
		String content = intent.getStringExtra(EXTRA_CONTENT);
		String timeAndSize = intent.getStringExtra(EXTRA_TIME_SIZE);
		setTextById(R.id.app_update_version, version);
		setTextById(R.id.app_update_content,
				content.replace("$$", "\n").replace("$", "\n"));
		setTextById(R.id.app_update_time_size, timeAndSize);
	}

	private void setTextById(int viewId, String text) {
		TextView textView = (TextView) findViewById(viewId);
		// A view missing from the layout is skipped instead of failing.
		if (textView != null) {
			textView.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_dilog_ok:
			Intent intent = new Intent();
			// There is no break here: OK sets the result and then falls through to the shared
			// dismiss.
			setResult(RESULT_OK, intent);
		case R.id.confirm_dialog_anim_bg:
		case R.id.confirm_dilog_cancle:
			dismissWithAnimation();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed so the activity leaves through the exit animation, and no result is
		// set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			dismissWithAnimation();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void dismissWithAnimation() {
		// Runs after 30 ms; the layer's height, read inside the runnable, sets how far it slides
		// down.
		animLayer.postDelayed(new Runnable() {
			@Override
			public void run() {
				animLayer.clearAnimation();
				animBg.clearAnimation();

				TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0,
						animLayer.getHeight());
				transAnim.setDuration(250);
				transAnim.setFillAfter(true);
				animLayer.setVisibility(View.VISIBLE);
				animLayer.startAnimation(transAnim);

				// Finishing is tied to the end of this 250 ms fade, not to the slide.
				bgFadeAnim = new AlphaAnimation(0.65f, 0.01f);
				bgFadeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
				bgFadeAnim.setDuration(250);
				bgFadeAnim.setFillAfter(true);
				bgFadeAnim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						AppUpdateConfirmDialog.this.finish();
					}

				});
				animBg.setVisibility(View.VISIBLE);
				animBg.startAnimation(bgFadeAnim);

			}
		}, 30);
	}

	private void showWithAnimation() {
		// Mirrors the exit: the layer starts one height below and slides to 0, while the
		// background fades from 0 to 0.65 opacity over 250 ms.
		animLayer.postDelayed(new Runnable() {
			@Override
			public void run() {
				animLayer.clearAnimation();
				animBg.clearAnimation();
				TranslateAnimation transAnim = new TranslateAnimation(0, 0,
						animLayer.getHeight(), 0);
				transAnim.setDuration(250);
				transAnim.setInterpolator(new LinearInterpolator());
				// setFillAfter keeps the final position and opacity after the animation ends.
				transAnim.setFillAfter(true);
				animLayer.setVisibility(View.VISIBLE);
				animLayer.startAnimation(transAnim);

				bgFadeAnim = new AlphaAnimation(0.0f, 0.65f);
				bgFadeAnim.setDuration(250);
				bgFadeAnim.setInterpolator(new LinearInterpolator());
				bgFadeAnim.setFillAfter(true);
				animBg.setVisibility(View.VISIBLE);
				animBg.setAnimation(bgFadeAnim);
				animBg.startAnimation(bgFadeAnim);

			}
		}, 30);
	}
}
