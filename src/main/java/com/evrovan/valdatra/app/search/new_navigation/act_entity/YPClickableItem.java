/*
 * Pairs an icon with a click action and can hold a nested YPCategory, so categories and items can
 * nest inside each other to any depth.
 */
package com.evrovan.valdatra.app.search.new_navigation.act_entity;

import com.evrovan.valdatra.app.act_basic.ActClick;
import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.framework.acts.ActBase;

public class YPClickableItem extends ActBase {
	public ActIcon icon;
	public ActClick click;
	public YPCategory child_category;
}
