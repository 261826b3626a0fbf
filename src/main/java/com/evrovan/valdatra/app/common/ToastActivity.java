/*
 * Shows the toast layout with an optional image, fades the image in, holds it, then fades it out.
 * All timing and the animation style come from the launching Intent's extras, and the fade-out's
 * events go to a ToastAnimationListener that is given this activity.
 */
package com.evrovan.valdatra.app.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

import com.sg.valdatra.R;

public class ToastActivity extends Activity {
	
	int imageResId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.common_toast_layout);
		
		final Intent intent = getIntent();
		
		imageResId = intent.getIntExtra("key_toast_img_res_id", -1);
		
		// The default of -1, or any id of zero or less, skips this and leaves the image view's
		// background as the layout defines it.
		if (imageResId > 0)
		{
			findViewById(R.id.common_toast_img).setBackgroundResource(imageResId);
		}
		
		final int animDuration = intent.getIntExtra("key_toast_show_duration", 300);
		
		final int timeToClose = intent.getIntExtra("key_toast_stay_duration", 3000);
		
		final int closeDuration = intent.getIntExtra("key_toast_show_duration", 200);
		
		final int toastAnimType = intent.getIntExtra("key_toast_anim_type", 0);
		
		// Only type 0 animates; with any other value the image stays shown with no fade.
		switch (toastAnimType)   
		{   
		case 0:   
			AnimationSet animationSet = new AnimationSet(true);   
			AlphaAnimation am = new AlphaAnimation(0.01f,1.0f);   
			am.setDuration(animDuration);   
			am.setFillAfter(true);   
			AlphaAnimation animFinish = new AlphaAnimation(1.0f, 0.01f);   
			animFinish.setDuration(closeDuration);   
			animFinish.setFillAfter(true);   
			animationSet.addAnimation(am);   
			animationSet.addAnimation(animFinish);   
			// With the defaults the fade-out starts 300 + 3000 = 3300 ms after the set begins, so
			// the image stays fully visible for the stay duration between the two fades.
			animFinish.setStartOffset(animDuration+timeToClose);   
			animFinish.setAnimationListener(new ToastAnimationListener(this));   
			findViewById(R.id.common_toast_img).startAnimation(animationSet);   
			break;
		default:
			break;
		}   
		
	}
}
