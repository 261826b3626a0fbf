package com.evrovan.valdatra.app.yellownumber;

/**
 * Holds one grid cell's name, icon resource and category code.
 */
public class CategoryTag {
	public String name;
	public int iconRes;
	public String categoryCode;
	public CategoryTag(String name, int iconRes, String categoryCode) {
		super();
		this.name = name;
		this.iconRes = iconRes;
		this.categoryCode = categoryCode;
	}
}
