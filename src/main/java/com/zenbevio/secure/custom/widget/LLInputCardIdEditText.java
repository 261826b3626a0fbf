/*
 * An EditText for card numbers that shows its right-hand drawable only while it has focus, and
 * keeps its left drawable at all times. The drawable setter records every non-null left or right
 * drawable in dLeft and dRight. That lets focus changes hide the right drawable by passing null
 * and show it again later. Each constructor runs the same init, which applies the stored drawables
 * and attaches a CardIdTextWatcher.
 */
package com.zenbevio.secure.custom.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class LLInputCardIdEditText extends EditText {
	/**
	 * Hold the last non-null left and right drawables passed to
	 * setCompoundDrawablesWithIntrinsicBounds; passing null never clears them.
	 */
	private Drawable dLeft;
	private Drawable dRight;

	/**
	 * 构造函数1
	 * 
	 * @param context
	 */
	public LLInputCardIdEditText(Context context) {
		super(context);

		initEditText(context);
	}

	/**
	 * 构造函数2
	 * 
	 * @param context
	 * @param attrs
	 */
	public LLInputCardIdEditText(Context context, AttributeSet attrs) {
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
	public LLInputCardIdEditText(Context context, AttributeSet attrs, int defStyle) {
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
		this.addTextChangedListener(new CardIdTextWatcher(this, context));
	}

	/**
	 * 设置删除图片
	 */
	final void setEditTextDrawable(Context context) {
		// Reapplies whatever drawables have been recorded; while both fields are null, no left or
		// right image is set.
		setCompoundDrawablesWithIntrinsicBounds(dLeft, null, dRight, null);
	}

	@Override
	protected void finalize() {
		try {
			super.finalize();
			// 释放图片对象
			dLeft = null;
			dRight = null;
		} catch (Throwable e) {
			// rethrow lets a Throwable from super.finalize escape even though finalize declares
			// none; the throw keyword only satisfies the compiler, because rethrow never returns.
			throw rethrow(e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Null arguments skip the store, so a call that hides the right drawable still leaves it
		// available for the next focus gain.
		if (right != null) {
			dRight = right;
		}
		if (left != null) {
			dLeft = left;
		}
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		// Focused shows both stored drawables; unfocused passes null on the right to hide it while
		// keeping the left one.
		if (focused) {
			setCompoundDrawablesWithIntrinsicBounds(dLeft, null, dRight, null);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(dLeft, null, null, null);
		}
	}

	// 不声明异常地重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased at runtime, so any Throwable, checked or not, is
		// thrown as is.
		throw (T) thrown;
	}
}
