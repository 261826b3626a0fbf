/*
 * A bitmap switch drawn by sliding a mask-sized window across a wider background image and drawing
 * the thumb image through the same window. Touches move the window with the finger. A tap, or a
 * drag released past half the slide range, flips the state and notifies the change listener. The
 * checked field is inverted: true means off, shown with the closed image, and setChecked and the
 * listener both use that inverted value. Disabling ignores touches and draws the switch at half
 * alpha.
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
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sg.valdatra.R;

public class SlideSwitchView extends View {

	private Bitmap backgroundBitmap;//开关背景图片
	private Bitmap thumbBitmap;//开关图片
	private Bitmap closedBitmap;
	private Bitmap openedBitmap;
	private Bitmap maskBitmap;

	private Bitmap shadowBitmap;

	private int slideRange;//开关图片的滑动范围

	private float currentX = 0f;//滑动过程中的位置，也就是当前位置（相对于控件原点）
	private boolean checked = false;//用来记录开关的状态，打开或关闭 
	private float downX = 0f;//摁下时的位置（相对于控件原点）
	private Rect dstRect = null;//绘制的位置，静态位置也就是背景的位置（相对于控件原点）
	private Rect srcRect = null;//绘制的位置（相对于控件原点）
	private int offset = 0;
	private Paint paint = null;
	private OnChangeListener changeListener = null;
	private boolean dragRejected = false;
	private boolean enabled = true;

	private final int maxAlpha = 255;
	private int alpha = maxAlpha;

	private boolean dragging = false;

	public SlideSwitchView(Context context) {
	    this(context, null);
	}

	public SlideSwitchView(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}

	public SlideSwitchView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    loadBitmaps();
	}

	public void loadBitmaps() {
	    openedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blacklist_switch_btn_opened);//打开时状态图片
	    closedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blacklist_switch_closed);//关闭时状态图片
	    backgroundBitmap = BitmapFactory.decodeResource(getResources(),
		    R.drawable.blacklist_switch_background);//开关背景图片
	    maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blacklist_switch_mask);//蒙版图片
	    shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blacklist_switch_mask);

	    thumbBitmap = openedBitmap;//初始状态为打开状态

	    // The distance the window can travel; for example, a 100 px background under a 60 px mask
	    // gives 40.
	    slideRange = backgroundBitmap.getWidth() - maskBitmap.getWidth();

	    dstRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
	    srcRect = new Rect();
	    paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setAlpha(255);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {//测量该控件的宽度和高度

	    // The view is always exactly the mask size, whatever size the parent offers.
	    setMeasuredDimension(maskBitmap.getWidth(), maskBitmap.getHeight());
	}

	protected void onDraw(Canvas canvas) {

	    super.onDraw(canvas);

	    // At rest the window sits at the right end when checked and at the left end otherwise. A
	    // drag moves it by offset, which onTouchEvent keeps within slideRange, so srcRect stays
	    // inside the background. Example: range 40, mask 60, checked, offset 15 gives a source of
	    // 25 to 85.
	    if (offset > 0 || (offset == 0 && checked)) {// 向右拖动
		if (srcRect != null) {
		    srcRect.set(slideRange - offset, 0, backgroundBitmap.getWidth() - offset,
			    maskBitmap.getHeight());
		}
	    } else if (offset < 0 || (offset == 0 && !checked)) {// 向左拖动
		if (srcRect != null) {
		    srcRect.set(-offset, 0, maskBitmap.getWidth() - offset, maskBitmap.getHeight());
		}
	    }	
	    if (offset == 0) {// 不拖动
		thumbBitmap = checked ? closedBitmap : openedBitmap;//获得开关图片
	    }
	    Log.d("mAlpha", "mAlpha:" + alpha);
	    // Both bitmaps are drawn into one layer, and its alpha (255 when enabled, 127 when
	    // disabled) fades them together.
	    canvas.saveLayerAlpha(new RectF(dstRect), alpha, Canvas.ALL_SAVE_FLAG);
	    canvas.drawBitmap(backgroundBitmap, srcRect, dstRect, null);//绘制开关背景图片
	    canvas.drawBitmap(thumbBitmap, srcRect, dstRect, null);//绘制开关图片
	    canvas.restore();
	}

	public boolean onTouchEvent(MotionEvent event) {
	    if (enabled) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

		    // While a finger is down the opened image is drawn whatever the state; later actions
		    // derive the image from checked again.
		    thumbBitmap = openedBitmap;

		    downX = event.getX();
		    break;

		case MotionEvent.ACTION_MOVE:
		    currentX = event.getX();
		    offset = (int) (currentX - downX);
		    // Only a rightward move past 10 px marks a drag. Any other release takes the tap path
		    // below and toggles.
		    if (offset > 10) {
			dragging = true;
		    }
		    // 打开状态时不能向左拖动或关闭状态时不能向右拖动
		    if ((checked && offset < 0) || (!checked && offset > 0)) {
			dragRejected = true;
			offset = 0;
		    }
		    // This clamp keeps the window within the background bitmap in onDraw.
		    if (Math.abs(offset) > slideRange) {
			offset = (offset > 0) ? slideRange : -slideRange;
		    }
		    invalidate();

		    break;

		case MotionEvent.ACTION_CANCEL:
		    // Cancel restores the resting state without toggling.
		    offset = 0;
		    dragging = false;
		    dragRejected = false;
		    thumbBitmap = checked ? closedBitmap : openedBitmap;
		    break;

		case MotionEvent.ACTION_UP:
		    if (dragging == false) {
			// The offset set here is reset to 0 before any redraw can use it, so the tap shows the
			// new resting position.
			offset = checked ? slideRange : -slideRange;
			checked = !checked;
			thumbBitmap = checked ? closedBitmap : openedBitmap;
			invalidate();
			// 触发回调
			if (changeListener != null) {
			    changeListener.onSwitchChanged(SlideSwitchView.this, checked);
			}
			offset = 0;
		    } else {
			dragging = false;
			// Example with slideRange 40: releasing at 15 px snaps back, and releasing at 25 px
			// flips the state.
			if (Math.abs(offset) > 0 && Math.abs(offset) < slideRange / 2) {
			    offset = 0;
			    invalidate();
			} else if ((Math.abs(offset) > slideRange / 2)
				&& Math.abs(offset) <= slideRange) {
			    offset = (offset > 0) ? slideRange : -slideRange;
			    checked = !checked;
			    invalidate();
			    // 触发回调
			    if (changeListener != null) {
				changeListener.onSwitchChanged(SlideSwitchView.this, checked);
			    }
			    offset = 0;
			} else if (offset == 0 && dragRejected) {
			    offset = 0;
			    dragRejected = false;
			}
		    }
		    // The thumb is derived from the possibly flipped state, so the next frame shows the
		    // resting image.
		    thumbBitmap = checked ? closedBitmap : openedBitmap;

		    break;
		}
		invalidate();
	    }
	    return true;
	}
	//设置开关状态改变时的监听器
	public void setOnChangeListener(OnChangeListener listener) {
	    this.changeListener = listener;
	}

	public interface OnChangeListener {
	    void onSwitchChanged(SlideSwitchView slideSwitchView, boolean checked);
	}

	@Override
	public void setEnabled(boolean enabled) {
	    this.enabled = enabled;
	    // 127 is about half of 255; onDraw uses it as the layer alpha.
	    alpha = enabled ? maxAlpha : 127;
	    Log.d("enabled", enabled ? "true" : "false");
	    super.setEnabled(enabled);
	    invalidate();
	}

	/**
	 * 设置开开关状态
	 * 
	 * @param open
	 *            true 开关状态设置为“开”， false 开关状态设置为“关”
	 */
	public void setChecked(boolean open) {
	    checked = !open;//这里 checked 的值取反
	    thumbBitmap = open ? openedBitmap : closedBitmap;//开关状态立即改变，这里注意 thumbBitmap 的值刚好相反
	    offset = 0;
	    invalidate();
	    // The listener runs on every call, even when the state does not change, and it receives
	    // the inverted flag.
	    if (changeListener != null) {
		changeListener.onSwitchChanged(SlideSwitchView.this, checked);
	    }
	}

}
