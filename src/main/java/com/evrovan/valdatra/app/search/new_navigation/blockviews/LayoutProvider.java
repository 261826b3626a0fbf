/*
 * Lets a view declare which layout resource id fills its body; BlockView inflates that layout into
 * its container.
 */
package com.evrovan.valdatra.app.search.new_navigation.blockviews;

public interface LayoutProvider {
	/**
	 * 获取布局属性Id，用以初始化ListView的布局结构。
	 * 
	 * @return	布局属性id
	 */
	int getLayoutResID();
}
