/*
 * Image button that switches a sibling LLKeyboardInputEditText between masked and plain text. A
 * click goes through onClick to toggle, which calls hidePassword or showPassword depending on the
 * visible flag. Each of those finds the edit text through getEditText and swaps the eye drawable,
 * which is looked up by resource name. It then changes the field's transformation method and puts
 * the caret back where it was.
 */
package com.zenbevio.secure.custom.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class LLPasswordTransformationImage extends ImageView implements	View.OnClickListener {

	/**
	 * Records the last state applied. It starts true, so the first click calls hidePassword.
	 */
	private boolean visible = true;

	private LLKeyboardInputEditText mEditText;

	public LLPasswordTransformationImage(Context context) {
		super(context);
		init();
	}

	public LLPasswordTransformationImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LLPasswordTransformationImage(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		this.setOnClickListener(this);
	}

	private void toggle() {
		if (visible)  {
			hidePassword();
		}
		else  {
			showPassword();
		}
	}

	public void showPassword() {
		LLKeyboardInputEditText editText = getEditText();
		if (editText != null) {

			Drawable drawable = this
					.getResources()
					.getDrawable(
							this.getResources()
									.getIdentifier(
											"ll_eye_password_see_selector",
											"drawable",
											getContext().getPackageName()));
			if (drawable != null) {
				setImageDrawable(drawable);
			}

			// The caret is saved before the transformation change and restored after it. An index
			// of -1 means there is no selection, so nothing is restored.
			int index = editText.getSelectionStart();

			editText.setTransformationMethod(null);

			if (index != -1)
				editText.setSelection(index);

			visible = true;
		}
	}

	public void hidePassword() {
		LLKeyboardInputEditText editText = getEditText();
		if (editText != null) {

			Drawable drawable = this
					.getResources()
					.getDrawable(
							this.getResources()
									.getIdentifier(
											"ll_eye_password_hidden_selector",
											"drawable",
											getContext().getPackageName()));
			if (drawable != null) {
				setImageDrawable(drawable);
			}

			int index = editText.getSelectionStart();

			editText.setTransformationMethod(PasswordTransformationMethod
					.getInstance());

			if (index != -1)
				editText.setSelection(index);

			// The flag is only updated when an edit text was found, so without a sibling field the
			// next click repeats the same action.
			visible = false;
		}
	}

	@Override
	public void onClick(View v) {
		toggle();
	}

	/**
	 * Scans only the parent's direct children and caches the first LLKeyboardInputEditText it
	 * finds. It returns null while the view is detached, when the parent is not a ViewGroup, or
	 * when no such sibling exists; in those cases it scans again on the next call.
	 */
	public LLKeyboardInputEditText getEditText() {
		if (mEditText == null) {
			ViewParent parent = getParent();
			if (parent != null) {
				if (parent instanceof ViewGroup) {
					ViewGroup viewGroup = (ViewGroup) parent;

					int len = viewGroup.getChildCount();
					for (int i = 0; i < len; i++) {
						View view = viewGroup.getChildAt(i);
						if (view instanceof LLKeyboardInputEditText) {
							mEditText = (LLKeyboardInputEditText) view;
							break;
						}
					}
				}
			}
		}
		return mEditText;
	}
}
