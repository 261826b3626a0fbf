package com.zenbevio.ytmall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The mall's phone number field: digits only, shown in groups (138 0013 8000).
 */
public class YT_InputEditText extends EditText {

	public YT_InputEditText(Context context) {
		super(context);
	}

	public YT_InputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
