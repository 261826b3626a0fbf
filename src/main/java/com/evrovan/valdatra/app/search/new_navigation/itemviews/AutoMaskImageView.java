/*
 * Image view whose loaded image appears only while the view is pressed, so it works as a press
 * overlay. Because it overrides applyDrawable, images from AutoImageView's load flow go into a
 * StateListDrawable instead of being shown directly.
 */
package com.evrovan.valdatra.app.search.new_navigation.itemviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

public class AutoMaskImageView extends AutoImageView{

	public AutoMaskImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AutoMaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoMaskImageView(Context context) {
		super(context);
	}

	@Override
	protected void applyDrawable(Drawable drawable){
		// The image is only shown while the view is pressed.
		StateListDrawable mask = new StateListDrawable();
		mask.addState(new int[] { android.R.attr.state_pressed }, drawable);
		setImageDrawable(mask);
		// Clickable and visible are set only once an image exists, so the overlay can take the
		// pressed state from then on.
		setClickable(true);
		setVisibility(View.VISIBLE);
		if(imageLoadListener!=null){
			imageLoadListener.onImageReady(this, drawable);
		}
	}
}
