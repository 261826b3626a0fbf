/*
 * Holds one searchable service: its clickable item, its description text and whether search shows
 * its icon.
 */
package com.evrovan.valdatra.app.search.new_main.service;

import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;

public class SearchEntry {
	public YPClickableItem entity;
	
	public boolean useIconInSearch;
	
	public String description;
}
