/*
 * Square item view that keeps SquareClickItemView's binding with its own layout, and replaces the
 * mask step with one that ignores the icon's mask data.
 */
package com.evrovan.valdatra.app.search.new_navigation.itemviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.AutoImageView.ImageLoadListener;

public class RecommendItemView extends SquareClickItemView {

	public RecommendItemView(Context context, YPClickableItem item) {
		super(context, item);
	}

	@Override
	protected void bindMask(final ActIcon icon) {
		try {
			int resId = getMaskResID();
			if (resId > 0) {
				maskView = (AutoMaskImageView) findViewById(resId);
				// Unlike the base bindMask, the overlay is bound even when the icon has no mask.
				maskView.setOnImageRadyListener(new ImageLoadListener(){

					@Override
					public void onImageReady(AutoImageView imageView, Drawable drawable) {
						onIconReady(imageView, drawable);
						maskView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Overlay clicks follow the item's own path, counting against the
								// corner budget from SquareClickItemView.
								recordClick(RecommendItemView.this.icon.corner);
								updateCornerVisibility();
								onItemClicked();
							}
						});
					}
				});
				// A url starting with '#' makes createDrawable return a ColorDrawable at once,
				// unless a resource is resolved for id -1, so the listener fires within this call
				// and no download starts.
				maskView.load(2, -1, "YP_PICs", "#f5f5f5");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.yp_tab_square_click_view;
	}
}
