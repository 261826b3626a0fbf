/*
 * Vertical linear layout that centers itself with wrap-content layout params and takes the
 * left-side chat bubble background. Both constructors call initView with the same fixed values, so
 * they never select the right-side background.
 */
package com.dramelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.sg.valdatra.R;
import com.dramelix.bean.PartNode;

public class MmsSlideView extends LinearLayout {

	private Context context;
	private PartNode currentPart = null;
	private PartNode pendingPart = null;
	/**
	 * maxWidth starts at -1 and changes only through setMaxWidth.
	 */
	private int maxWidth = -1;
	private int slideSize = Integer.MIN_VALUE;

	public MmsSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, true, 128);
	}

	public MmsSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, true, 128);
	}

	private void initView(Context context, boolean isLeft, int slideSize) {
		this.slideSize = slideSize;
		this.context = context;
		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		this.setLayoutParams(layoutParams);

		if (isLeft) {
			this.setBackgroundResource(R.drawable.item_chat_bg_left_rect);
		} else {
			this.setBackgroundResource(R.drawable.item_chat_bg_right_rect);
		}
	}
	
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
}
