/*
 * Root of the navigation data: a version number, a search hint string and the category array.
 */
package com.evrovan.valdatra.app.search.new_navigation.act_entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class YPEntity extends ActBase {
	public int version;
	public String search_hint;
	public YPCategory[] categories;
}
