/*
 * Row for a search result that shows only the icon's description text and skips the base mask and
 * corner binding. A click gives the click action this view's context and zero flags before
 * releasing it.
 */
package com.evrovan.valdatra.app.search.new_navigation.itemviews;

import android.content.Context;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;

public class SearchResultItemView extends BaseNavigationItemView{

	private TextView descView;

	public SearchResultItemView(Context context, YPClickableItem item) {
		super(context, item);
		clickEnabled = false;
	}
	
	@Override
	protected int getLayout() {
		return R.layout.yp_search_result_item_view;
	}
	
	@Override
	protected void bindIcon(ActIcon icon){
		if(icon ==null){
			return;
		}
		// The view is looked up on every bind; a null description leaves the TextView empty.
		descView = (TextView)findViewById(R.id.yp_search_result_item_view_txt);
		descView.setText(icon.desc);
	}
	
	@Override
	protected void onItemClicked(){
		if(click!=null){
        	click.setContext(context);
        	click.setActFlags(0);
            click.release();
        } 
	}
}
