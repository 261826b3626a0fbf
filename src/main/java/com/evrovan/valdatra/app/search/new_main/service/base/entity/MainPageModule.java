/*
 * A data holder for one page module with a type, a title icon, service indexes and nested
 * sub-modules of the same shape.
 */
package com.evrovan.valdatra.app.search.new_main.service.base.entity;

import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.framework.acts.ActBase;

public class MainPageModule extends ActBase {
	public String type;
	public ActIcon title;
	public int[] service_index_list;
	public MainPageModule[] sub_module;
	public String note;
}
