package com.dramelix.search;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SearchHelper {

    public static void setKeyboardVisible(boolean visible, Context context, View obj) {
        if (visible == true) {
            InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the current state, so the pair's result depends on whether
            // showSoftInput already took effect.
            inputMgr.showSoftInput(obj, InputMethodManager.SHOW_FORCED);
            inputMgr.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        } else {
            InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses obj's window token, so obj must be attached to a window.
            inputMgr.hideSoftInputFromWindow(obj.getWindowToken(), 0);
        }
    }
}
