/*
 * Ad item view with an icon, a placeholder shown until the icon loads, and a press mask overlay,
 * but no corner badge. bindIcon runs the base mask binding first, then loads the icon and hides
 * the placeholder once the icon image is set.
 */
package com.evrovan.valdatra.app.search.new_navigation.itemviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.AutoImageView.ImageLoadListener;

public class BizItemView extends BaseNavigationItemView {
	
	public BizItemView(Context context, YPClickableItem item) {
		super(context, item);
	}

	@Override
	protected int getLayout() {
		return R.layout.yp_ad_item_click_view;
	}

	@Override
	protected int getMaskResID() {
		return R.id.yp_ad_item_click_view_mask;
	}
	
	@Override
	protected void onIconReady(AutoImageView imageView, Drawable drawable) {
		super.onIconReady(imageView, drawable);
		// The image view here is the mask overlay from the base bindMask listener, made visible
		// once its image loads.
		imageView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void bindIcon(ActIcon icon){
		if(icon ==null){
			return;
		}
		super.bindIcon(icon);
		bindImage(R.id.yp_ad_item_click_view_icon, icon, new ImageLoadListener() {
			@Override
			public void onImageReady(AutoImageView imageView, Drawable drawable) {
				// Runs each time the icon view applies an image, including one served straight
				// from the cache.
				findViewById(R.id.yp_ad_item_click_view_icon_default).setVisibility(View.GONE);			
			}
		});
	}
}
