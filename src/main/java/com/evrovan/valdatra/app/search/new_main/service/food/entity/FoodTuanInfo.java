/*
 * Plain data holder of four string fields, nested inside a FoodItem as tuanInfo.
 */
package com.evrovan.valdatra.app.search.new_main.service.food.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class FoodTuanInfo extends ActBase {
	public String url;
	public String photo;
	public String title;
	public String type;
}
