/*
 * Adds no behavior of its own: every constructor forwards to SimpleListItem, giving a separate
 * type for the same row and attributes.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SlgArrowListItem extends SimpleListItem {

	public SlgArrowListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SlgArrowListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlgArrowListItem(Context context) {
        this(context, null);
    }
}
