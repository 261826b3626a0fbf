package com.evrovan.valdatra.app.mark;

import android.content.Context;
import android.widget.TextView;

/** The last row of the mark screen's tags, which adds a tag of the user's own. */
public class AddTagView extends TextView {

	public AddTagView(Context context) {
		super(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setText("+ \u6dfb\u52a0\u6807\u8bb0");
	}
}
