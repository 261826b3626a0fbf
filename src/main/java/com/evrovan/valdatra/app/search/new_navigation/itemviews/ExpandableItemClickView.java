/*
 * Item view with a mask overlay, a corner badge and a text label: bindIcon binds the mask and
 * corner through the base class, then sets the label from the icon's description and color.
 */
package com.evrovan.valdatra.app.search.new_navigation.itemviews;

import android.content.Context;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;

public class ExpandableItemClickView extends BaseNavigationItemView{

	public ExpandableItemClickView(Context context, YPClickableItem item) {
		super(context, item);
	}
	
	@Override
	protected void bindIcon(ActIcon icon){
		if(icon ==null){
			return;
		}
		super.bindIcon(icon);
		// A bad color string is caught inside bindTextView, and the description text stays set.
		bindTextView(R.id.yp_expandable_item_click_view_txt, icon.desc, icon.desc_color);
	}
	
	@Override
	protected int getLayout() {
		return R.layout.yp_expandable_item_click_view;
	}
	
	@Override
	protected int getCornerResID() {
		return R.id.yp_expandable_item_click_view_corner;
	}
	
	@Override
	protected int getMaskResID(){
		return R.id.yp_expandable_item_click_view_mask;
	}
}
