/*
 * Square item view with an icon, a text label, a mask overlay and a corner badge. It sets the
 * overlay's pressed state from touches on the whole item. Because AutoMaskImageView shows its
 * image only while pressed, the overlay image appears during a touch.
 */
package com.evrovan.valdatra.app.search.new_navigation.itemviews;

import android.content.Context;
import android.view.MotionEvent;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;

public class SquareClickItemView extends BaseNavigationItemView{

	public SquareClickItemView(Context context, YPClickableItem item) {
		super(context, item);
	}
	
	@Override
	protected int getLayout() {
		return R.layout.yp_square_click_view;
	}
	
	@Override
	protected int getMaskResID(){
		return R.id.yp_square_click_view_icon_mask;
	}
	
	@Override
	protected int getCornerResID() {
		return R.id.yp_square_click_view_icon_corner;
	}
	
	@Override
	protected void bindIcon(ActIcon icon){
		if(icon ==null){
			return;
		}
		super.bindIcon(icon);
		bindImage(R.id.yp_square_click_view_icon,icon, null);
		bindTextView(R.id.yp_square_click_view_txt, icon.desc, icon.desc_color);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        if( event.getAction() == MotionEvent.ACTION_UP){
        	if(maskView != null) {
        		maskView.setPressed(false);
        	}
        }else {
        	if(maskView != null) {
        		maskView.setPressed(true);
        	}
        }
        // The touch still reaches FrameLayout's handling, so the item's click listener fires.
        return super.onTouchEvent(event);
    }	
}
