/*
 * Expandable item view whose mask overlay is a fixed color drawable rather than the icon's mask
 * image; the corner badge and the label still come from the parent classes.
 */
package com.evrovan.valdatra.app.search.new_navigation.itemviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.AutoImageView.ImageLoadListener;

public class ServiceItemView extends ExpandableItemClickView{

	public ServiceItemView(Context context, YPClickableItem item) {
		super(context, item);
	}
	
	@Override
	protected void bindMask(final ActIcon icon){
		try {
			int resId = getMaskResID();
			if (resId > 0) {
				maskView = (AutoMaskImageView) findViewById(resId);
				// The overlay is bound even when the icon has no mask data, unlike the base
				// bindMask.
				maskView.setOnImageRadyListener(new ImageLoadListener(){

					@Override
					public void onImageReady(AutoImageView imageView, Drawable drawable) {
						onIconReady(imageView, drawable);
						maskView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								recordClick(ServiceItemView.this.icon.corner);
								updateCornerVisibility();
								onItemClicked();
							}
						});
					}
				});
				// A url starting with '#' yields a ColorDrawable within load, so onImageReady and
				// the click wiring run before load returns.
				maskView.load(2, -1, "YP_PICs", "#f5f5f5");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
