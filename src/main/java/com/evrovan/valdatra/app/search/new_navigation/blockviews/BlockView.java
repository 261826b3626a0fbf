/*
 * Base frame for a titled block: it inflates a shared layout holding a title row, top and bottom
 * separators and a container, then inflates the subclass's layout from getLayoutResID into that
 * container. Because the constructor calls initViews, subclass overrides run before the subclass's
 * own fields are initialised.
 */
package com.evrovan.valdatra.app.search.new_navigation.blockviews;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public abstract class BlockView extends FrameLayout implements LayoutProvider {
	
	/**
	 * Static and computed only while still 0, so the first context's 0.5 dp value is shared by
	 * every block.
	 */
	protected static int dividerHeight;					//ListView之间分割的高度
	protected static final int dividerColor = Color.parseColor("#e6e6e6");	//顶部、底部的分割线颜色
	protected TextView titleView;						//ListVIew标题
	protected FrameLayout container;	//ListView主体
	protected View topSeparator;		//ListView顶部分割线
	protected View bottomSeparator;		//ListView底部分割线
	protected Context context;
	
	private View titleWrapper;
	
	/**
	 * An empty or null title hides the whole title row instead of showing blank text; it requires
	 * initViews to have run.
	 */
	public void setTitle(CharSequence title) {
		if (TextUtils.isEmpty(title)) {
			titleWrapper.setVisibility(GONE);
		} else {
			titleView.setText(title);
			titleWrapper.setVisibility(VISIBLE);
		}
	}
	
	public BlockView(Context context) {
		super(context);
		this.context = context;
		if(dividerHeight==0)
			dividerHeight = com.evrovan.valdatra.app.ui.uiutil.DensityUtil.dpToPx(context, 0.5);
		// Overrides run here before their class's field initializers and constructor body, so they
		// must not rely on those fields.
		initViews();
	}
	
	protected void initViews() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.yp_block_view_base_layout, null);
		LayoutParams lp =new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, lp);
		
		//ListVIew标题
		titleView = (TextView) findViewById(R.id.yp_block_view_header_title);
		titleWrapper = findViewById(R.id.yp_block_view_header_title_wrapper);
		topSeparator = findViewById(R.id.yp_block_view_top_sep);
		bottomSeparator = findViewById(R.id.yp_block_view_bottom_sep);
		container = (FrameLayout) findViewById(R.id.yp_block_view_container);
		
		// A zero or negative id skips content inflation and leaves the container empty.
		int resource = getLayoutResID();
		if (resource > 0) {
			View contentView = layoutInflater.inflate(resource, null); //ListView主体	
			LayoutParams lp2 =new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			container.addView(contentView, lp2);
			
		}
	}
}
