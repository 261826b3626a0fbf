/*
 * A data holder on ActBase for the main page, with module and service arrays, a display-all page
 * and a search hint.
 */
package com.evrovan.valdatra.app.search.new_main.service.base.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class MainPage extends ActBase {
	public MainPageModule[] modules;
	public ServiceEntity[] service_list;

	public DisplayAllServicePage display_all;
	public String search_hint;
	public int v;
}
