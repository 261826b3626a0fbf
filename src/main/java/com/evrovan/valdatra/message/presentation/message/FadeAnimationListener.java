package com.evrovan.valdatra.message.presentation.message;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * Leaves actionView in the end state of its fade once the animation finishes.
 */
class FadeAnimationListener implements AnimationListener {

	final private FadeRunnable parent;
	
	FadeAnimationListener(FadeRunnable parent){
		this.parent = parent;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// ALPHATYPE_SHOW is a fade in. Any other type ends INVISIBLE, which keeps the view's layout space.
		if(parent.type == ComposeMessageActivity.ALPHATYPE_SHOW) {
			//fadein
			parent.actionView.setVisibility(View.VISIBLE);
		} else {
			//fadeout
			parent.actionView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
