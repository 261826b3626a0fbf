/*
 * Draws a white filled pie wedge whose angle follows mPercent, and animates it through a fresh
 * ShadowRunnable on each call. That runnable writes mPercent and invalidates the view. The hide
 * animation shrinks the wedge from full to nothing. The show animation grows it from nothing to
 * full, and it is the only path that reports its end through onShadoeAnimationEnd.
 */
package com.evrovan.valdatra.message.presentation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class NumberCircleShadow extends View {
	
	Paint paint = new Paint();
	private ShadowRunnable mShadowRun;
	private boolean beSwitch = true;
	
	/**
	 * Fraction from 0 to 1, written directly by ShadowRunnable; 0.25 gives a 90 degree wedge.
	 */
	float mPercent = 0;

	public NumberCircleShadow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		canvas.drawColor(Color.parseColor("#00FFFFFF"));
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.FILL);
		
		int width = getWidth();
		int height = getHeight();
		float cx = width / 2.0f;
		float cy = height / 2.0f;
		// The radius comes from the width alone, so the pie spans the full width and is centred
		// vertically.
		final float side = cx;

		RectF rect = new RectF(cx - side, cy - side, cx + side, cy + side);
		
		float sweepAngle = 360.0f * mPercent;
		
		// When beSwitch is true the wedge starts at the top (-90) and runs clockwise. When it is
		// false the wedge ends at the top (270 is the same angle). Example: 0.25 covers 180 to
		// 270.
		if(beSwitch){
			canvas.drawArc(rect, -90, sweepAngle, true, paint);
		}else{
			canvas.drawArc(rect, 270.0f - sweepAngle, sweepAngle, true, paint);
		}
	}

	public void showShadowHideAnimation() {
		beSwitch = true;		
		this.setVisibility(View.VISIBLE);
		mShadowRun = new ShadowRunnable(this);
		mShadowRun.startShadowHide();
	}

	/**
	 * The callback is stored in the runnable and invoked once the show scroll has finished.
	 */
	public void showShadowShowAnimation(onShadoeAnimationEnd end) {
		beSwitch = false;
		this.setVisibility(View.VISIBLE);
		mShadowRun = new ShadowRunnable(this);
		mShadowRun.startShadowShow(end);
	}

	/**
	 * Called when the shadow show animation has finished.
	 */
	interface onShadoeAnimationEnd {
		void OnEnd();
	}
	
}
