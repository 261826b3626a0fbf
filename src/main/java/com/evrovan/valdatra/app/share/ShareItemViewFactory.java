package com.evrovan.valdatra.app.share;

import android.content.Context;

import com.evrovan.valdatra.app.share.target.ShareTarget;

import java.util.ArrayList;
import java.util.List;

/** One cell of the share picker per share target, in the targets' order. */
public final class ShareItemViewFactory {
	private ShareItemViewFactory() {
	}

	public static List<ShareItemView> createItemViews(Context context) {
		List<ShareItemView> views = new ArrayList<ShareItemView>();
		for (ShareTarget target : ShareTargetFactory.createShareTargets()) {
			views.add(new ShareItemView(context, null, target));
		}
		return views;
	}
}
