/*
 * Describes one category: a style number, props, a header and an array of clickable items.
 */
package com.evrovan.valdatra.app.search.new_navigation.act_entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class YPCategory extends ActBase {
	public int style;
	public YPProps props;
	public YPHeader header;
	public YPClickableItem[] items;
}
