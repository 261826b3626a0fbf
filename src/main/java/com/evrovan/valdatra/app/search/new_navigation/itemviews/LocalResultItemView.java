/*
 * Row for a local search result, with a title, a type label and a divider line that callers show
 * or hide. The icon is either a contact photo chosen by the title's first character or an image
 * loaded from the entry's icon. A click gives the click action this view's context and zero flags
 * before releasing it.
 */
package com.evrovan.valdatra.app.search.new_navigation.itemviews;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.app.search.new_main.service.SearchEntry;
import com.evrovan.valdatra.message.control.util.pic.PhotoManager;

public class LocalResultItemView extends BaseNavigationItemView{
	private String title;
	private TextView typeView;
	private View dividerView;
	private TextView titleView;
	private boolean useContactPhoto = false;

	public LocalResultItemView(Context context, SearchEntry entry) {
		// The base constructor that takes only a context does not bind, so this class's field
		// initializers have run before title and useContactPhoto are set and binding starts.
		super(context);
		// Title and icon mode must be set before the item is bound.
		title = entry.description;
		useContactPhoto = entry.useIconInSearch;
		initItem(entry.entity);
		clickEnabled = false;
	}
	
	/**
	 * Title and icon mode are updated before rebinding because bindIcon reads both.
	 */
	public void setData(SearchEntry entry){
		title = entry.description;
		useContactPhoto = entry.useIconInSearch;
		super.setData(entry.entity);
	}

	@Override
	protected int getLayout() {
		return R.layout.yp_search_local_result_item_view;
	}
	
	@Override
	protected void bindIcon(ActIcon icon){
		if(icon ==null){
			return;
		}
		titleView = (TextView)findViewById(R.id.yp_search_result_item_view_txt);
		titleView.setText(title);
		typeView = (TextView)findViewById(R.id.result_type);
		dividerView = findViewById(R.id.v_line);
		// When the entry does not use its icon, a contact photo looked up by the title's first
		// character is shown, so the title must be non-empty.
		if(!useContactPhoto){
			AutoImageView iconView = (AutoImageView)findViewById(R.id.yp_search_result_item_view_icon);
			iconView.setImageDrawable(new BitmapDrawable(PhotoManager.getInst().getContactPhoto(title.substring(0, 1))));
		}else{
			bindImage(R.id.yp_search_result_item_view_icon, icon, null);
		}
	}
	
	@Override
	protected void onItemClicked(){
		if(click!=null){
        	// The click action gets this view's context and zero flags before it runs.
        	click.setContext(context);
        	click.setActFlags(0);
            click.release();
        } 
	}
	
	/**
	 * typeView and dividerView are found only in bindIcon with a non-null icon, so these toggles
	 * need a bound icon first.
	 */
	public void showCountView(){
		typeView.setVisibility(View.VISIBLE);
	}
	
	public void hideCountView(){
		typeView.setVisibility(View.GONE);
	}
	
	public void showDividerLine(){
		dividerView.setVisibility(View.VISIBLE);
	}
	
	public void hideDividerLine(){
		dividerView.setVisibility(View.GONE);
	}
}
