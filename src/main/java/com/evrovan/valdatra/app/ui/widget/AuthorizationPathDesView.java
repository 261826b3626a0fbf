package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sg.valdatra.R;

/**
 * Shown under an empty contact or SMS list: tells where in the system settings the app is given
 * the permission that the list needs.
 */
public class AuthorizationPathDesView extends TextView {
	public AuthorizationPathDesView(Context context) {
		this(context, null);
	}

	public AuthorizationPathDesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.auth_path_description);
	}
}
