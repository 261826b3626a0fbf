/*
 * Base for every search result row. Subclasses choose a layout and fill it in bindView. getView
 * inflates the layout only when the list passes no reusable view, so each bindView must set, or
 * reset, every field it uses. The context, activity and image-loader listener are shared with
 * subclasses.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evrovan.valdatra.framework.search.BitmapCache;
import com.evrovan.valdatra.framework.search.SearchItem;

public abstract class SearchResultView {
	protected Context context;
	private int layoutId;
	protected BitmapCache.OnCompleteListener imageLoader;
	protected Activity activity;
	
	public SearchResultView(Context context,int layoutId, Activity activity){
		this.layoutId = layoutId;
		this.context = context;
		this.activity = activity;
	}
	
	protected abstract View bindView(SearchItem data, View convertView);

	/**
	 * A non-null convertView is assumed to come from this same layout. Null inflates a new view
	 * without a parent.
	 */
	public View getView(SearchItem data,View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, null);
		}
		bindView(data, convertView);
		return convertView;
	}
	
	/**
	 * Does nothing by default. Only subclasses that show a result-type view override it.
	 */
	public void setResultTypeVisibility(int visibility){
		
	}
}
