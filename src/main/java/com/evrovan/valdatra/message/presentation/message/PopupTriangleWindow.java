/*
 * Declares fields for an inflater, a popup window, a background drawable, a context and a root
 * view, all starting null; it has no methods, so nothing here sets or reads them.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class PopupTriangleWindow {
    private LayoutInflater     mInflater = null;
    private PopupWindow        mWindow   = null;
    private Drawable           mBGDrawable;
    private Context            mContext;
    private View               mRootView;
}
