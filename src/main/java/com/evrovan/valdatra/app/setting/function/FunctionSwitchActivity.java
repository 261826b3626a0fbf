/*
 * Base for settings screens made of a vertical list of rows. onCreate sets the layout, calls
 * prepareLayout, then takes createItems' rows and adds each row's view followed by a separator
 * into setting_switch_list. Subclasses supply the rows, usually assign them to items for later
 * lookups, and may override createSeparator.
 */
package com.evrovan.valdatra.app.setting.function;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.ui.widget.ViewBuilder;

import java.util.ArrayList;

public abstract class FunctionSwitchActivity extends BaseActivity {
	protected ArrayList<FunctionItem> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.function_switch_layout);
		// Runs after setContentView, so subclasses can find views, and before any row is built.
		prepareLayout();

		LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = (LinearLayout) findViewById(R.id.setting_switch_list);
		// createItems is called once. A separator follows every row, the last one included.
		for (FunctionItem item : createItems()) {
			// A new separator is made for each row because one view can have only one parent.
			Pair<View, LinearLayout.LayoutParams> pair = createSeparator(this);
			layout.addView(item.createView(), itemLayoutParams);
			layout.addView(pair.first, pair.second);
		}
	}

	protected abstract ArrayList<FunctionItem> createItems();

	protected abstract void prepareLayout();

	/**
	 * Default separator: full width and 1dp tall, converted to pixels.
	 */
	protected Pair<View, LinearLayout.LayoutParams> createSeparator(Context context) {
		View separator = ViewBuilder.inflate(context,
				R.layout.seperator_line_layout);
		LinearLayout.LayoutParams separatorLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dpToPx(getApplicationContext(), 1));

		return new Pair<View, LinearLayout.LayoutParams>(separator, separatorLayoutParam);
	}
}
