/*
 * A data holder for a typed, titled group that refers to services through an array of indexes.
 */
package com.evrovan.valdatra.app.search.new_main.service.base.entity;

import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.framework.acts.ActBase;

public class ServiceGroup extends ActBase {
	public String type;
	public ActIcon title;
	public int[] service_index_list;
}
