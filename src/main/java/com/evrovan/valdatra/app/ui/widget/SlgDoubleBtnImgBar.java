/*
 * Clickable bar inflated from a layout with a left and a right view; setBarClickListener gives
 * both the same listener, which has to check the clicked view to know which side was pressed.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sg.valdatra.R;

public class SlgDoubleBtnImgBar extends LinearLayout {
	
	protected View rightButton = null;
	protected View leftButton = null;
	
	public SlgDoubleBtnImgBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		inflate(context, R.layout.slg_double_btn_img_bar, this);
		leftButton = findViewById(R.id.btn_double_bar_left);
		rightButton = findViewById(R.id.btn_double_bar_right);
	}
	
	public void setBarClickListener(OnClickListener listener) {
		leftButton.setOnClickListener(listener);
		rightButton.setOnClickListener(listener);
	}
	
}
