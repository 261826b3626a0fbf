/*
 * A module under the key "baidu" with view type 2 that wraps one lazily created BaiduAdView.
 * createView hands back that same instance on every call and ignores convertView. onLoadMore opens
 * the news page through the view, but only once a view exists.
 */
package com.evrovan.valdatra.app.search.new_main.service.baidu;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.valdatra.app.search.new_main.SearchMainActivity;
import com.evrovan.valdatra.app.search.new_main.module.BaseModule;
import com.evrovan.valdatra.app.search.new_main.module.CardCallback;

public class ClipboardModule extends BaseModule implements SearchMainActivity.Refreshable {
	private BaiduAdView adView;
	public ClipboardModule(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "baidu";
	}
	@Override
	public int getType() {
		return 2;
	}
	
	@Override
	public void onIntent(Context context, Intent intent) {
		super.onIntent(context, intent);
	}

	@Override
	public View createView(Context context, Intent intent, View convertView, ViewGroup parent) {
		// Only the first call builds the view, so every later call gets an object tied to the
		// first call's context.
		if(adView == null){
			adView = new BaiduAdView(context);
		}
		return adView;
	}
	
	@Override
	public void refresh() {
		super.refresh();
	}
	
	@Override
	public void setListener(CardCallback listener) {
		super.setListener(listener);
	}
	
	@Override
	public void onLoadMore() {
		// Before createView has run there is no view, so load-more does nothing.
		if(adView != null){
			adView.openNewsPage();
		}
	}
}
