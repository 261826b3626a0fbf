package com.zenbevio.secure.custom.widget;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The on-screen keypad of the pay screens' id and code fields (digits and X), shown instead of the
 * system keyboard.
 */
public class LLKeyboardView extends KeyboardView {

    public LLKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LLKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
