/*
 * Replaces the system soft keyboard with an LLKeyboardView that sits in the hosting Activity's
 * layout. The input type is forced to TYPE_NULL, and the system keyboard is closed on focus and on
 * every finger lift. The keyboard view is found lazily by resource name and loaded with a Keyboard
 * from a named XML resource. It is then shown with a KeyboardActionHandler bound to this field,
 * and hidden again when focus leaves. The lookup is retried while the view is null, so if the
 * layout lacks it, showing and hiding do nothing. setError paints the parent instead of the field
 * when a sibling is an LLPasswordTransformationImage.
 */
package com.zenbevio.secure.custom.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;

/**
 * 
 * 控件描述：使用自定义键盘的输入框
 * 
 */
public class LLKeyboardInputEditText extends LLInputEditText {
	public static final String TAG = "IdCardInputEditText";
	/**
	 * Holds the key listener, when it is also an InputFilter, captured just before setInputType
	 * forces TYPE_NULL.
	 */
	InputFilter mFilter;
	/**
	 * Null until a focus change or finger lift finds the view in the Activity; stays null, and is
	 * looked up again, while not found.
	 */
	LLKeyboardView mLLKeyboardView = null;
	private final static String KEYBORDVIEW_ID = "ll_keyboardview";
	private final static String KEYBORDXML_ID = "ll_idcard_keyboard";
	/**
	 * Created once per field; it is handed to the keyboard view each time that view is shown.
	 */
	private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardActionHandler(this);
	TransformationMethod mPasswordMethod = PasswordTransformationMethod.getInstance();

	/**
	 * 构造函数1
	 * 
	 * @param context
	 */
	public LLKeyboardInputEditText(Context context) {
		super(context);

		init();
	}

	/**
	 * 构造函数2
	 * 
	 * @param context
	 * @param attrs
	 */
	public LLKeyboardInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	/**
	 * 构造函数3
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public LLKeyboardInputEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		Context context = this.getContext();
		// Only an unfinished Activity can host the keyboard view; any other context skips both the
		// lookup and the show or hide.
		if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
			if (mLLKeyboardView == null) {
				mLLKeyboardView = (LLKeyboardView) ((Activity) context).findViewById(this.getResources().getIdentifier(
						KEYBORDVIEW_ID, "id", context.getPackageName()));
				if (mLLKeyboardView != null) {
					// getIdentifier yields 0 if the named XML resource does not exist.
					int xmlId = this.getResources().getIdentifier(KEYBORDXML_ID, "xml", context.getPackageName());
					mLLKeyboardView.setKeyboard(new Keyboard(context, xmlId));
					mLLKeyboardView.setEnabled(true);
					// Disables the popup preview that KeyboardView shows above a pressed key.
					mLLKeyboardView.setPreviewEnabled(false);
				}

			}
			if (focused) {
				// The system keyboard is closed first, so it and the custom view are not both on
				// screen.
				closeSoftInput();
				showCustomSoftInput();

			} else {
				hideCustomSoftInput();
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super runs first, so the inherited clear-button tap is handled before the keyboard
		// logic; its result is returned unchanged.
		boolean flag = super.onTouchEvent(event);
		// 系统键盘关闭
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Runs on every finger lift, even when no keyboard view is found, so the system
			// keyboard stays down.
			closeSoftInput();
			Context context = this.getContext();
			if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
				if (mLLKeyboardView == null) {
					mLLKeyboardView = (LLKeyboardView) ((Activity) context).findViewById(this.getResources()
							.getIdentifier(KEYBORDVIEW_ID, "id", context.getPackageName()));
					if (mLLKeyboardView != null) {
						int xmlId = this.getResources()
								.getIdentifier(KEYBORDXML_ID, "xml", context.getPackageName());
						mLLKeyboardView.setKeyboard(new Keyboard(context, xmlId));
						mLLKeyboardView.setEnabled(true);
						mLLKeyboardView.setPreviewEnabled(false);
					}

				}
				showCustomSoftInput();
			}
		}
		return flag;
	}

	public void showCustomSoftInput() {
		if (mLLKeyboardView != null) {
			// setOnKeyboardActionListener replaces any earlier listener, so whichever field shows
			// the view last receives its keys.
			mLLKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
			mLLKeyboardView.setVisibility(View.VISIBLE);
		}
	}

	public void hideCustomSoftInput() {
		if (mLLKeyboardView != null) {
			mLLKeyboardView.setVisibility(View.GONE);
		}
	}

	final void showSoftInput(View view) {
		Context context = this.getContext();
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Asks the system keyboard to show implicitly for the given view; does nothing without
			// a context.
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 强制关闭系统输入法
	 */
	private void closeSoftInput() {
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// 隐藏键盘
		imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		try {
			// Looks the method up by name on the runtime class. If the platform lacks it, the
			// exception is swallowed and only TYPE_NULL keeps the system keyboard away.
			Method method = this.getClass().getMethod("setShowSoftInputOnFocus", boolean.class);
			method.setAccessible(true);
			method.invoke(this, false);
		} catch (Exception e) {
			// 方法不可用时忽略
		}
	}

	private void init() {
		// Turning off long click removes the long-press handling, such as text selection, through
		// which the system keyboard could otherwise appear.
		this.setLongClickable(false);
		this.setInputType(InputType.TYPE_NULL);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		// TextView reports false for TYPE_NULL, so from Honeycomb on this returns true to keep the
		// field treated as a text editor despite the forced type.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return super.onCheckIsTextEditor();
		} else {
			return true;
		}
	}

	@Override
	public void setInputType(int type) {
		KeyListener kl = this.getKeyListener();
		if (kl != null && kl instanceof InputFilter) {
			mFilter = ((InputFilter) kl);
		}
		// Whatever type the caller passes, the field is always set to TYPE_NULL.
		super.setInputType(InputType.TYPE_NULL);
	}

	/**
	 * 密码控件特殊处理，如果验证错误，此状态需要设置背景和父控件不同
	 * 
	 * @param isError
	 *            boolean 提交界面的验证结果，true表示错误，false表示正确
	 */
	@Override
	public void setError(boolean isError) {

		View viewBgAnim = this;// 当前显示错误背景的控件
		boolean isPrtParent = false;// 父控件是否是自定义的组件控件
		ViewParent prtParent = this.getParent();
		if (prtParent != null) {
			if (prtParent instanceof ViewGroup) {
				ViewGroup prtGroup = (ViewGroup) prtParent;
				int count = prtGroup.getChildCount();
				// One LLPasswordTransformationImage among the siblings marks the parent as a
				// composite control whose background should change.
				for (int i = 0; i < count; i++) {
					View view = prtGroup.getChildAt(i);
					if (view instanceof LLPasswordTransformationImage) {
						isPrtParent = true;
						break;
					}
				}
			}
		}

		if (isPrtParent) {
			// This cast holds because isPrtParent is set only inside the ViewGroup branch.
			viewBgAnim = (View) prtParent;
		}

		if (isError) {
			// Uses the same drawable names as LLInputEditText.setError, applied to the chosen
			// view.
			viewBgAnim.setBackgroundDrawable(this.getResources().getDrawable(
					this.getResources().getIdentifier("ll_bg_edittext_err", "drawable", getContext().getPackageName())));
		} else {
			viewBgAnim.setBackgroundDrawable(this.getResources().getDrawable(
					this.getResources().getIdentifier("ll_bg_edittext", "drawable", getContext().getPackageName())));
		}
	}
}
