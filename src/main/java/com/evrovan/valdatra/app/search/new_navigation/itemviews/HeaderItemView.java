package com.evrovan.valdatra.app.search.new_navigation.itemviews;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The header card of the life-search home; SearchMainActivity measures its height to place the
 * result panel below it.
 */
public class HeaderItemView extends FrameLayout {
	public HeaderItemView(Context context) {
		super(context);
	}
}
