/*
 * An EditText whose right drawable stays visible regardless of text or focus, since both branches
 * of the drawable setup apply the same images. A finger lift within three drawable widths of the
 * right edge empties the text and cancels the gesture. The drawable setter records the last
 * non-null left and right drawables for the touch check. Each constructor attaches a
 * SpinnerTextWatcher after the drawables are applied.
 */
package com.zenbevio.secure.custom.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class LLInputSpinnerEditText extends EditText {
	public static final String TAG = "LLInputSpinnerEditText";
	private Drawable dLeft;
	private Drawable dRight;
	private Rect rBounds;

	/**
	 * 构造函数1
	 * 
	 * @param context
	 */
	public LLInputSpinnerEditText(Context context) {
		super(context);

		initEditText(context);
	}

	/**
	 * 构造函数2
	 * 
	 * @param context
	 * @param attrs
	 */
	public LLInputSpinnerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		initEditText(context);
	}

	/**
	 * 构造函数3
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public LLInputSpinnerEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initEditText(context);
	}

	/**
	 * 输入框对象构造时初始化
	 * 
	 * @param context
	 */
	private void initEditText(Context context) {
		setEditTextDrawable(context);

		// 设置EditText文本变化监听
		this.addTextChangedListener(new SpinnerTextWatcher(this, context));
	}

	/**
	 * 设置删除图片
	 */
	final void setEditTextDrawable(Context context) {
		// Both branches are identical, so the text content does not change what is shown.
		if (getText().toString().length() == 0) {
			setCompoundDrawablesWithIntrinsicBounds(dLeft, null, dRight, null);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(dLeft, null, dRight, null);
		}
	}

	@Override
	protected void finalize() {
		try {
			super.finalize();
			// 释放图片对象
			dLeft = null;
			dRight = null;
			rBounds = null;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only checks that a right drawable was ever recorded, not that it is currently displayed.
		if (dRight != null) {
			// 获取清除按钮图片
			if (event.getAction() == MotionEvent.ACTION_UP) {
				rBounds = dRight.getBounds();

				final int x = (int) event.getX();
				// The hit zone is three drawable widths from the right edge. With a width of 400
				// and a drawable 30 wide, x above 310 hits. On a hit the text is cleared and the
				// action is rewritten to ACTION_CANCEL, so super sees a cancelled gesture instead
				// of a completed tap.
				if (x > this.getWidth() - rBounds.width() * 3) {
					this.setText("");
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
				return super.onTouchEvent(event);
			} else {
				return super.onTouchEvent(event);
			}

		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {

		// Null arguments leave the stored drawables unchanged.
		if (right != null) {
			dRight = right;
		}
		if (left != null) {
			dLeft = left;
		}
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	// 不声明异常地重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure makes the cast unchecked, so the original Throwable propagates without a throws
		// clause.
		throw (T) thrown;
	}

}
