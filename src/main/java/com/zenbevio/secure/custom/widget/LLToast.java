/*
 * Builds toasts from a layout resolved by name ("ll_toast") and puts the text into its
 * "ll_message" view. The method returns a plain Toast, not an LLToast.
 */
package com.zenbevio.secure.custom.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class LLToast extends Toast {

	public LLToast(Context context) {
		super(context);
	}

	public static Toast makeText(Context context, CharSequence text,
			int duration, int position) {
		Toast result = new Toast(context);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflate.inflate(
				context.getResources().getIdentifier("ll_toast", "layout",
						context.getPackageName()), null);
		TextView tv = (TextView) v.findViewById(context.getResources()
				.getIdentifier("ll_message", "id", context.getPackageName()));
		tv.setText(text);
		result.setView(v);
		// The bottom offset is chosen by exact screen height in pixels: 800 gives 60, 1280 gives
		// 150, and any other height gives 80. For example, a 1280-pixel screen with Gravity.BOTTOM
		// gets a y offset of 150.
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		int bottomMargin = 80;
		if (screenHeight == 480) {
			bottomMargin = 80;
		} else if (screenHeight == 800) {
			bottomMargin = 60;
		} else if (screenHeight == 1280) {
			bottomMargin = 150;
		} else {
			bottomMargin = 80;
		}
		// The offset applies only when position is exactly Gravity.BOTTOM; any other gravity gets
		// a zero offset.
		if (position == Gravity.BOTTOM) {
			result.setGravity(position, 0, bottomMargin);
		} else {
			result.setGravity(position, 0, 0);
		}
		result.setDuration(duration);

		return result;
	}
}
