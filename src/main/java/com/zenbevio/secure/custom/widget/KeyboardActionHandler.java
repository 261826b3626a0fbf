package com.zenbevio.secure.custom.widget;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;

/**
 * Types the keys of the pay keypad into its field: digits and X at the cursor, delete before it,
 * done hides the keypad.
 */
class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener {
    private final LLKeyboardInputEditText editText;

    KeyboardActionHandler(LLKeyboardInputEditText editText) {
        this.editText = editText;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            if (start > 0) {
                text.delete(start - 1, start);
            }
        } else if (primaryCode == Keyboard.KEYCODE_DONE || primaryCode == Keyboard.KEYCODE_CANCEL) {
            editText.hideCustomSoftInput();
        } else {
            CharSequence typed = Character.toString((char) primaryCode);
            if (editText.mFilter != null) {
                CharSequence filtered = editText.mFilter.filter(typed, 0, 1, text, start, start);
                if (filtered != null) {
                    typed = filtered;
                }
            }
            text.insert(start, typed);
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
        editText.getText().insert(Math.max(editText.getSelectionStart(), 0), text);
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
