/*
 * A GridView that always measures its height as AT_MOST a very large size, so it reports the
 * height of all its rows and can sit inside another scroll container.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class IncludableGridView extends GridView {
	public IncludableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by 2 keeps the size within the bits MeasureSpec reserves for size, because its
        // top two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
