/*
 * A FrameLayout that is always as tall as it is wide. It takes the width the parent allows and
 * measures itself and its children with that width as an exact size in both directions.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareView extends FrameLayout {

	public SquareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		
		setMeasuredDimension(width, height);

		// height follows the measured width, making the view square
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		
		// The width spec is passed for the height too; for example, 300 px wide gives 300 × 300.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec); 
	}
}
