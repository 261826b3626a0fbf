/*
 * Wraps an array of FoodItem entries as a single ActBase object.
 */
package com.evrovan.valdatra.app.search.new_main.service.food.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class FoodList extends ActBase{
	public FoodItem[] list;
}
