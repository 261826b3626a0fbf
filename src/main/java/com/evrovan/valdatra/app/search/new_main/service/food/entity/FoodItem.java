/*
 * Plain data holder for one food entry: string fields for its display details plus a nested
 * FoodTuanInfo.
 */
package com.evrovan.valdatra.app.search.new_main.service.food.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class FoodItem extends ActBase {
	public String title;
	public String score;
	public String distance;
	public String avgPrice;
	public String cuisine;
	public String district;
	public String poi;
	public String photo;
	public FoodTuanInfo tuanInfo;
}
