/*
 * Wraps an array of NewsItem entries as a single ActBase object.
 */
package com.evrovan.valdatra.app.search.new_main.service.news.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class NewsList extends ActBase {
	public NewsItem[] list;
}
