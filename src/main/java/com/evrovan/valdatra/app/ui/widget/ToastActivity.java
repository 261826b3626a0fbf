/*
 * Shows an image as a timed toast in its own activity, with the image resource, timings and
 * animation type taken from the launching intent. Type 0 fades the image in, holds it and fades it
 * out. It then returns RESULT_OK with the image id under "toast_result" and finishes. Any other
 * type starts no animation, so the activity stays open.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.sg.valdatra.R;

public class ToastActivity extends Activity {

	private int imageResId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_toast_layout);

		Intent intent = getIntent();

		// This is -1 when the extra is absent. setImage applies only ids above zero and otherwise
		// leaves the layout's own background.
		imageResId = intent.getIntExtra("key_toast_img_res_id", -1);
		setImage(imageResId);

		int showDuration = intent.getIntExtra("key_toast_show_duration", 300);
		int stayDuration = intent.getIntExtra("key_toast_stay_duration", 3000);
		int hideDuration = intent.getIntExtra("key_toast_show_duration", 200);
		int animationType = intent.getIntExtra("key_toast_anim_type", 0);

		runAnimation(showDuration, stayDuration, hideDuration, animationType);
	}

	private void startAlphaAnimation(int showDuration, int stayDuration,
			int hideDuration) {
		// One set runs both fades. The hide fade waits for the show fade plus the stay time.
		AnimationSet set = new AnimationSet(true);

		AlphaAnimation showAnim = new AlphaAnimation(0.01f, 1.0f);
		showAnim.setDuration(showDuration);
		showAnim.setFillAfter(true);

		AlphaAnimation hideAnim = new AlphaAnimation(1.0f, 0.01f);
		hideAnim.setDuration(hideDuration);
		hideAnim.setFillAfter(true);

		set.addAnimation(showAnim);
		set.addAnimation(hideAnim);

		// With no timing extras: fade in over 300 ms, hold for 3000 ms, then fade out from 3300 ms
		// to 3500 ms.
		hideAnim.setStartOffset(showDuration + stayDuration);

		hideAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The result and the finish happen only once the fade-out ends.
				setResult(Activity.RESULT_OK,
						new Intent().putExtra("toast_result", imageResId));
				finish();
			}
		});

		View container = findViewById(R.id.common_toast_img);
		container.startAnimation(set);
	}

	private void runAnimation(int showDuration, int stayDuration,
			int hideDuration, int type) {
		switch (type) {
		case 0:
			startAlphaAnimation(showDuration, stayDuration, hideDuration);
			break;

		default:
			break;
		}
	}

	private void setImage(int resId) {
		if (resId > 0) {
			View container = findViewById(R.id.common_toast_img);
			container.setBackgroundResource(resId);
		}
	}
}
