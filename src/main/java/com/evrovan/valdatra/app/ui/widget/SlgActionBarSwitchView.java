/*
 * Draws an on/off switch from three bitmaps: a background strip cropped to show the current state,
 * a shadow frame drawn over it and a thumb that slides horizontally. The view's size is fixed by
 * the bitmaps. offset is the live drag distance in pixels, clamped to plus or minus maxOffset.
 * Touch events update offset and checked, onDraw turns them into source and destination
 * rectangles, and a toggle reports the new state to the registered CheckedChangeListener.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sg.valdatra.R;

public class SlgActionBarSwitchView extends View {
	private int maxOffset;
	private float touchX = 0;
	private Bitmap thumbBitmap;
	private Bitmap backgroundBitmap;
	private Bitmap shadowBitmap;
	private boolean checked = false;
	private float downX = 0;
	private Rect trackRect = null;
	private Rect srcRect = null;
	private Rect thumbRect = null;
	private Rect dstRect = null;
	private int offset = 0;
	private CheckedChangeListener changeListener = null;
	/**
	 * Set when a move points toward the side the switch already shows; cleared on cancel or on a
	 * release that follows it.
	 */
	private boolean blocked = false;
	private boolean enabled = true;
	/**
	 * True once a move goes more than 10 px right of the down point; a release then uses the drag
	 * rules instead of the tap rule.
	 */
	private boolean dragging = false;
	private final Paint clearPaint;
	private final Paint dstOverPaint;

	public SlgActionBarSwitchView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		loadBitmaps();
		clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		dstOverPaint = new Paint();
		dstOverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
	}

	public SlgActionBarSwitchView(Context context) {
		this(context, null);
	}

	public SlgActionBarSwitchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void loadBitmaps() {
		thumbBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.freecall_switch_btn);
		backgroundBitmap = BitmapFactory.decodeResource(getResources(),
		        R.drawable.freecall_switch_background);
		shadowBitmap = BitmapFactory.decodeResource(getResources(),
		                R.drawable.freecall_switch_shadow);
		// Travel range of the background strip: how much wider it is than the visible shadow
		// window.
		maxOffset = backgroundBitmap.getWidth() - shadowBitmap.getWidth();
		// Background and shadow are inset by half the thumb height on the left; trackRect spans
		// the full view width, the same width onMeasure reports.
		dstRect = new Rect(thumbBitmap.getHeight() / 2, 0, shadowBitmap.getWidth() + thumbBitmap.getHeight() / 2, shadowBitmap.getHeight());
		trackRect = new Rect(0, 0, shadowBitmap.getWidth()
		                + thumbBitmap.getHeight() , shadowBitmap.getHeight());
		srcRect = new Rect();
		thumbRect = new Rect();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs: the size always comes from the shadow bitmap width plus the
		// thumb height, and the shadow height.
		setMeasuredDimension(shadowBitmap.getWidth()
                + thumbBitmap.getHeight(), shadowBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		thumbRect.set(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
		// At offset 0 the checked flag picks the resting side; otherwise the sign of offset picks
		// the branch, and the thumb moves four fifths of the drag, so an offset of 50 moves it 40
		// px.
		if (offset > 0 || (offset == 0 && checked)) {
			// At rest the crop starts at maxOffset; an offset of 20 moves its start to maxOffset
			// minus 20.
			srcRect.set(maxOffset - offset, 0, backgroundBitmap.getWidth()
					- offset, shadowBitmap.getHeight());
			thumbRect.offset(offset * 4 / 5, 0);
		} else if (offset < 0 || (offset == 0 && !checked)) {
			// At rest the crop starts at the strip's left edge; an offset of -20 moves its start
			// to 20.
			srcRect.set(-offset, 0, shadowBitmap.getWidth() - offset,
					shadowBitmap.getHeight());
			thumbRect.offset(
					trackRect.width() - thumbBitmap.getWidth() - offset * 4 / 5,
					0);
		}
		canvas.save();
		canvas.drawBitmap(backgroundBitmap, srcRect, dstRect, null);
		canvas.drawBitmap(shadowBitmap, null, dstRect, null);
		canvas.drawBitmap(thumbBitmap, null, thumbRect, null);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (enabled) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only the start point is recorded; each move measures offset from it.
				downX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release without a drag counts as a tap and flips the state; a cancel without a
				// drag only clears offset and blocked.
				if (!dragging) {
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						offset = 0;
						blocked = false;
						break;
					}
					offset = checked ? maxOffset : -maxOffset;
					checked = !checked;
					invalidate();
					if (changeListener != null) {
						changeListener.onCheckedChanged(this, checked);
					}
					offset = 0;
					break;
				}
				dragging = false;
				// After a drag the release snaps back if the drag covered less than half of
				// maxOffset and toggles if it covered more: with maxOffset 60, a release at 20
				// returns and one at 40 flips checked.
				if (Math.abs(offset) > 0 && Math.abs(offset) < maxOffset / 2) {
					offset = 0;
					invalidate();
				} else if (Math.abs(offset) > maxOffset / 2
						&& Math.abs(offset) <= maxOffset) {
					offset = offset > 0 ? maxOffset : -maxOffset;
					checked = !checked;
					invalidate();
					if (changeListener != null) {
						changeListener.onCheckedChanged(this, checked);
					}
					offset = 0;
				} else if (offset == 0 && blocked) {
					offset = 0;
					blocked = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				touchX = event.getX();
				// Signed distance from the down point; positive means the finger moved right.
				offset = (int) (touchX - downX);
				if (offset > 10) {
					dragging = true;
				}
				// Movement toward the side already shown is ignored: offset is zeroed and blocked
				// is set.
				if (checked && offset < 0 || !checked && offset > 0) {
					blocked = true;
					offset = 0;
				}
				// Clamped so the background crop never runs past either end of the strip.
				if (Math.abs(offset) > maxOffset) {
					offset = offset > 0 ? maxOffset : -maxOffset;
				}
				invalidate();
				break;
			default:
				break;
			}
			invalidate();
		}
		// Returns true even when disabled, so this view consumes every touch sequence it receives.
		return true;
	}

	public void setOnChangeListener(
			CheckedChangeListener onCheckedChangeListener) {
		changeListener = onCheckedChangeListener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		super.setEnabled(enabled);
		invalidate();
	}

	public void setChecked(boolean checked) {
		this.checked = !checked;
		offset = 0;
		invalidate();
		if (changeListener != null) {
			changeListener.onCheckedChanged(this, this.checked);
		}
	}

	/**
	 * Called after each toggle by tap or drag, and on each setChecked call.
	 */
	public interface CheckedChangeListener {
		void onCheckedChanged(SlgActionBarSwitchView slgActionBarSwitchView,
				boolean checked);
	}
}
