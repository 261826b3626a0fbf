/*
 * A data holder that pairs an index, two integer flags and a note with the clickable item it
 * wraps.
 */
package com.evrovan.valdatra.app.search.new_main.service.base.entity;

import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;
import com.evrovan.valdatra.framework.acts.ActBase;

public class ServiceEntity extends ActBase {
	public int index;
	public int searchable;
	public int use_icon_in_search;
	public String note;
	public YPClickableItem entity;
}
