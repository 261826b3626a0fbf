/*
 * A TextView that shows one tag as a padded, centered label. Type 1 gets the green text color and
 * background; any other type gets the red ones. LinearLayout params add right and bottom margins
 * so tags placed side by side are spaced apart. getMeasureWidth gives the natural width before the
 * view is laid out.
 */
package com.evrovan.valdatra.app.notifications.search;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;

/**
 * 标签显示View
 */
public class SearchNotificationTagView extends TextView {

	public SearchNotificationTagView(Context context, String tag, int type) {
		super(context);
		if (type == 1) {
			applyGreenStyle();
		} else {
			applyRedStyle();
		}
		setText(tag);
		applyLayout();
	}
	
	private void applyLayout() {
		setTextSize(14);
		int h_padding = DensityUtil.dpToPx(16);
		// Vertical padding is a third of the horizontal, using integer division. At a density of
		// 3, 16dp becomes 48px, which gives 16px top and bottom.
		int v_padding = h_padding/3;
		setPadding(h_padding, v_padding, h_padding, v_padding);
		setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = DensityUtil.dpToPx(8);
		params.setMargins(0, 0, margin, margin);
		
		setLayoutParams(params);
	}
	
	private void applyRedStyle() {
		setTextColor(getResources().getColorStateList(R.color.hint_word_color_red));
		setBackgroundResource(R.drawable.red_btn_bg);
	}
	
	private void applyGreenStyle() {
		setTextColor(getResources().getColorStateList(R.color.hint_word_color_green));
		setBackgroundResource(R.drawable.green_btn_bg);
	}
	
	public int getMeasureWidth() {
		// UNSPECIFIED in both directions measures the text at its full natural size, without any
		// constraint from a parent.
		this.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return this.getMeasuredWidth();
	}
}
