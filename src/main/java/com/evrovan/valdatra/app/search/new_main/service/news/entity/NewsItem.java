/*
 * Holds one news entry as four public string fields on the ActBase base type.
 */
package com.evrovan.valdatra.app.search.new_main.service.news.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class NewsItem extends ActBase {
	public String title;
	public String alt;
	public String image;
	public String href;
}
