package com.evrovan.valdatra.app.ui.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The app's in-app browser view. */
public class ValdatraWebView extends WebView {
	public ValdatraWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
