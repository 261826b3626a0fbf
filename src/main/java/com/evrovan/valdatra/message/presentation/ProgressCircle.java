/*
 * Draws a stroked progress ring: a full green circle, and an orange arc from the top covering
 * mPercent of 360 degrees. A thinner grey arc on a slightly larger circle trails the orange arc's
 * head, and a magnifier bitmap sits centred on the top edge. doCircleProgressRunnable starts a
 * CircleProgressRunnable that keeps calling setProgress, and each setProgress invalidates so
 * onDraw repaints with the new fraction.
 */
package com.evrovan.valdatra.message.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sg.valdatra.R;

public class ProgressCircle extends RelativeLayout {
	
	private Paint mCirclePaint = new Paint();
	private Paint mBmpPaint = new Paint();
	private float mPercent = 0;
	private Bitmap mMagnifier;
	/**
	 * Duration in milliseconds that CircleProgressRunnable passes to its Scroller.
	 */
	static final int TOTAL_ANIMATION_TIME = 3000;
	/**
	 * The green and orange ring radius is half the width minus this inset. The grey ring uses an
	 * inset 10 smaller, so it lies 10 pixels further out.
	 */
	static int INDENT_SIZE = 30;
	static int INDENT_SIZE_GREY = INDENT_SIZE - 10;
	private CircleProgressRunnable mCircleProgressRunnable;

	public ProgressCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A ViewGroup skips onDraw by default; without this call the ring would never be painted.
		setWillNotDraw(false);
		mMagnifier = BitmapFactory.decodeResource(context.getResources(), R.drawable.progress_magnifier);
	}
	
	/***********************************************************
	 * 获取灰色进度圈圈的弧度
	 */
	private float getGreySweep(float startAngel) {
		// Maps the orange head angle (-90 to 270) to the grey arc length; outside that range the
		// length is 0. Examples: -90 gives 0, 0 gives 42.5, 90 gives 85, 180 gives 22.5, 270 gives
		// 0.
		if (startAngel < -90 || startAngel > 270) {
			return 0;
		} else if (startAngel <= 90) {
			return 42.5f + 42.5f * startAngel / 90f;
		} else {
			return 67.5f - 45f * startAngel / 180.0f;
		}
	}

	public void doCircleProgressRunnable() {
		mCircleProgressRunnable = new CircleProgressRunnable(this);
		mCircleProgressRunnable.startProgress();
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		canvas.drawColor(Color.parseColor("#00FFFFFF"));
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(Color.parseColor("#3caa00"));
		mCirclePaint.setStrokeWidth(4);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		
		int width = getWidth();
		int height = getHeight();
		// Radius of the green circle and the orange arc.
		float side = width / 2.0f - INDENT_SIZE;
		float cx = width / 2.0f;
		float cy = height / 2.0f;
		canvas.drawCircle(cx, cy, side, mCirclePaint);
		
		RectF rect = new RectF(cx - side, cy - side, cx + side, cy + side);
		
		mCirclePaint.setColor(Color.parseColor("#ff9b00"));
		float sweepAngle = 360.0f * mPercent;
		canvas.drawArc(rect, -90, sweepAngle, false, mCirclePaint);
		
		float side_grey = cx - INDENT_SIZE_GREY;
		
		RectF rect_grey = new RectF(cx - side_grey, cy - side_grey, cx + side_grey, cy + side_grey);
		
		mCirclePaint.setColor(Color.parseColor("#dcdcdc"));
		mCirclePaint.setStrokeWidth(2);
		// The grey arc ends at the orange head and extends back by greySweep degrees. Example:
		// mPercent 0.25 gives sweep 90, head 0 and greySweep 42.5, so the grey arc runs from -42.5
		// to 0.
		float greySweep = getGreySweep(-90 + sweepAngle);
		canvas.drawArc(rect_grey, -90 + sweepAngle - greySweep, greySweep, false, mCirclePaint);
		
		// The bitmap is centred horizontally, with its top edge at y 0.
		canvas.drawBitmap(mMagnifier, cx - mMagnifier.getWidth()/2, 0.0f, mBmpPaint);
	}

	public void setProgress(float percent) {
		mPercent = percent;
		invalidate();
	}
}
