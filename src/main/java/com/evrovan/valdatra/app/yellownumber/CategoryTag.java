package com.evrovan.valdatra.app.yellownumber;

/**
 * Holds one grid cell's label, icon resource and category code.
 */
public class CategoryTag {
	public String label;
	public int iconRes;
	public String categoryCode;
	public CategoryTag(String label, int iconRes, String categoryCode) {
		super();
		this.label = label;
		this.iconRes = iconRes;
		this.categoryCode = categoryCode;
	}
}
