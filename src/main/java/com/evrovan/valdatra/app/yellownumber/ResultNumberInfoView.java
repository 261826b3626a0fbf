/*
 * A frame layout that, when built from XML, inflates the search-result number info layout as its
 * own children.
 */
package com.evrovan.valdatra.app.yellownumber;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sg.valdatra.R;

public class ResultNumberInfoView extends FrameLayout {

	public ResultNumberInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		inflate(context, R.layout.search_result_number_info, this);
	}
}
