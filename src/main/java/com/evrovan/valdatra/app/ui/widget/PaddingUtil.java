/*
 * Sets a view's padding from four dp values. Each side is converted to pixels with the view's own
 * context and cast to int before it is handed to View.setPadding.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.view.View;

import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;

public class PaddingUtil {

	public static void setPaddingDp(View view, float lDp, float tDp, float rDp,
			float bDp) {
		view.setPadding((int) (float) DensityUtil.dpToPx(view.getContext(), lDp),
				(int) (float) DensityUtil.dpToPx(view.getContext(), tDp),
				(int) (float) DensityUtil.dpToPx(view.getContext(), rDp),
				(int) (float) DensityUtil.dpToPx(view.getContext(), bDp));
	}

}
