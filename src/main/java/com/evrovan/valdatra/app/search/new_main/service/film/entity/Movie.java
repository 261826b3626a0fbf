/*
 * Movie entity mapped from the list JSON, with a conversion into the clickable item that
 * MovieItemView binds. The detail URL is a fixed prefix followed by the id. toClickableItem fills
 * the click action, pingback key, page title, icon caption and image from title and photo, and
 * adds a mask icon whose url holds a colour string.
 */
package com.evrovan.valdatra.app.search.new_main.service.film.entity;

import com.evrovan.valdatra.app.act_basic.ActClick;
import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.app.act_basic.ActPage;
import com.evrovan.valdatra.app.act_basic.ActPingback;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;
import com.evrovan.valdatra.framework.acts.ActBase;

public class Movie extends ActBase {

	private static final String CLICK_URL = "http://fuwu.wap.example/f/kandianying?fr=app_film_card#!/moviedetail?id=";
	
	public String id;
	public String title;
	public String presale;
	public String photo;
	public String rank;
	public String type;
	public double score;
	
	
	public String getDetailUrl(){
		// A null id yields the prefix followed by "null", through Java string concatenation.
		return CLICK_URL + id;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
	
	public YPClickableItem toClickableItem(){
		YPClickableItem item = new YPClickableItem();
		item.click = new ActClick();
		item.click.act = getDetailUrl();
		item.click.pb = new ActPingback();
		item.click.pb.k = "Movpic_click";
		item.click.page = new ActPage();
		item.click.page.title = title;
		item.icon = new ActIcon();
		item.icon.desc = title;
		item.icon.url = photo;
		item.icon.id  = -1;
		item.icon.mask = new ActIcon(); 
		item.icon.mask.url = "#4cffffff";
		item.icon.mask.id  = -1;
		return item;
	}
}
