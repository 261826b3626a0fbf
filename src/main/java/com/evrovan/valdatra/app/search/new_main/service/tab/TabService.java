/*
 * A module under the key "tab", view type 1, that builds a TabModuleView from the repository
 * module stored for that key. The module is loaded synchronously when createView gets no
 * convertView. On onIntent, a scheduler task reloads it and then calls refresh. Synchronized
 * accessors guard the field that the caller and that task share.
 */
package com.evrovan.valdatra.app.search.new_main.service.tab;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.valdatra.app.search.new_main.module.BaseModule;
import com.evrovan.valdatra.app.search.new_main.service.ServiceRepository;
import com.evrovan.valdatra.app.search.new_main.service.base.entity.MainPageModule;

public class TabService extends BaseModule {
	MainPageModule module;
	public TabService(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "tab";
	}
	
	private synchronized void setModule(MainPageModule module) {
		this.module = module;
	}
	
	private synchronized MainPageModule getModule() {
		return module;
	}
	
	@Override
	public void onIntent(Context context, Intent intent) {
		scheduler.execute(new Runnable() {

			@Override
			public void run() {
				// Loading comes before refresh, so the refresh sees the newly stored module.
				loadModule();
				refresh();
			}
			
		});
	}
	
	private void loadModule() {
		setModule(ServiceRepository.getInstance().getModule(getKey()));
	}
	
	@Override
	public View createView(Context context, Intent intent, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			loadModule();
		}
		// A new view is built on every call, even for a recycled convertView, from whichever
		// module was stored last.
		return new TabModuleView(context, getModule());
	}
	
	@Override
	public int getType() {
		return 1;
	}
}
