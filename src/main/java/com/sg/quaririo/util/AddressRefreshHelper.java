package com.sg.quaririo.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AddressRefreshHelper {
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** After the address list changed: the keyboard of the field being edited goes away. */
    public static void refresh(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            hideSoftInput(activity, activity.getCurrentFocus());
        }
    }
}
