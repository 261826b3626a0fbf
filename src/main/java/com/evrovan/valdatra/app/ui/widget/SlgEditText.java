/*
 * EditText whose three constructors all run init, forcing a single line, 18sp text and the deep
 * list font color; init runs after super, so these override size or color given in XML.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.sg.valdatra.R;

public class SlgEditText extends EditText {

	public SlgEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SlgEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlgEditText(Context context) {
		super(context);
		init();
	}

	private void init() {
		setSingleLine();
		setTextSize(18f);
        setTextColor(getResources().getColor(R.color.slg_list_font_color_deep));
	}

}
