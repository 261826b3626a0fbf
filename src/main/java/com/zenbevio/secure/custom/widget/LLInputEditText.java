/*
 * An EditText with a clear button. The right drawable appears only while the field is focused and
 * holds text, and a finger lift near the right edge empties the text. The drawable setter
 * remembers the last non-null left and right drawables in fields. This lets focus and text checks
 * hide the right drawable and bring it back. setError swaps the background between two drawable
 * resources looked up by name in the app package. Each constructor attaches a
 * ClearButtonTextWatcher after the first drawable pass.
 */
package com.zenbevio.secure.custom.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class LLInputEditText extends EditText {

	private Drawable dLeft;// EditText左图片
	private Drawable dRight;// EditText右图片
	/**
	 * Bounds of dRight, read again on every ACTION_UP that reaches the clear check.
	 */
	private Rect rBounds;

	/**
	 * 构造函数1
	 * 
	 * @param context
	 */
	public LLInputEditText(Context context) {
		super(context);

		initEditText(context);
	}

	/**
	 * 构造函数2
	 * 
	 * @param context
	 * @param attrs
	 */
	public LLInputEditText(Context context, AttributeSet attrs) {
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
	public LLInputEditText(Context context, AttributeSet attrs, int defStyle) {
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
		this.addTextChangedListener(new ClearButtonTextWatcher(this, context));
	}

	/**
	 * 设置删除图片
	 */
	final void setEditTextDrawable(Context context) {
		// Empty text means nothing to clear, so the right drawable is left off; any text shows it.
		if (getText().toString().length() == 0) {
			setCompoundDrawablesWithIntrinsicBounds(dLeft, null, null, null);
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
		// getCompoundDrawables returns left, top, right, bottom, so index 2 is the right drawable.
		// Taps only clear when it is actually displayed, not merely recorded.
		if (dRight != null && getCompoundDrawables()[2] != null) {
			// 获取清除按钮图片
			if (event.getAction() == MotionEvent.ACTION_UP) {
				rBounds = dRight.getBounds();

				final int x = (int) event.getX();
				// The hit zone is twice the drawable width, measured from the right edge. For
				// example, with a width of 400 and a drawable 30 wide, any x above 340 clears the
				// text; the event still goes on to super afterwards.
				if (x > this.getWidth() - rBounds.width() * 2) {
					this.setText("");
				}
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Only non-null values overwrite the fields, so hiding a side by passing null does not
		// lose its drawable.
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

		// Focused applies the same empty-text rule as setEditTextDrawable; losing focus always
		// hides the clear button.
		if (focused) {
			if (getText().toString().length() == 0) {
				setCompoundDrawablesWithIntrinsicBounds(dLeft, null, null, null);
			} else {
				setCompoundDrawablesWithIntrinsicBounds(dLeft, null, dRight, null);
			}
		} else {
			setCompoundDrawablesWithIntrinsicBounds(dLeft, null, null, null);
		}
	}

	/**
	 * 根据验证结果设置输入框背景
	 * 
	 * @param isError
	 *            boolean 提交界面的验证结果，true表示错误，false表示正确
	 */
	public void setError(boolean isError) {
		if (isError) {
			// getIdentifier returns 0 when no drawable has that name, and getDrawable then throws
			// Resources.NotFoundException.
			this.setBackgroundDrawable(this.getResources().getDrawable(
					this.getResources().getIdentifier("ll_bg_edittext_err", "drawable", getContext().getPackageName())));
		} else {
			this.setBackgroundDrawable(this.getResources().getDrawable(
					this.getResources().getIdentifier("ll_bg_edittext", "drawable", getContext().getPackageName())));
		}
	}

	// 不声明异常地重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Throws any Throwable unchecked through erasure; the RuntimeException return type exists
		// only so callers can write throw rethrow(e).
		throw (T) thrown;
	}

}
