/*
 * Adds a colored divider view to a parent group, using LinearLayout parameters sized by
 * orientation.
 */
package com.evrovan.valdatra.app.search.new_main.service.base;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;

public class ServiceViewHelper {
	private static final int dividerColor = Color.parseColor("#e6e6e6");
	public static void addSpacer(Context context, ViewGroup parent, boolean vertical, boolean wrapParent) {
		View divider = new View(context);
		divider.setBackgroundColor(dividerColor);
		if (!wrapParent) {
			// -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so a vertical divider wraps its width
			// and matches the parent's height, and a horizontal one does the reverse.
			parent.addView(divider, new LinearLayout.LayoutParams(vertical ? -2 : -1, !vertical ? -2 : -1));
		} else {
			// With wrapParent the thin side is a fixed 0.5dp converted to pixels. For example, a
			// vertical divider is 0.5dp wide and as tall as its parent.
			parent.addView(divider, new LinearLayout.LayoutParams(vertical ? DensityUtil.dpToPx(context, 0.5) : -1,
					!vertical ? DensityUtil.dpToPx(context, 0.5) : -1));
		}
	}
}
