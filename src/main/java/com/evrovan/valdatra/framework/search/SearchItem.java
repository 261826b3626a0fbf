/*
 * Holds one row of search results. Each static factory sets a type constant from Types and fills
 * its own subset of fields, and fields a factory leaves out keep their defaults: null, 0, false,
 * or 1 for option. selected is the only field with a setter. Several factories store parameters in
 * fields with different names, so a reader must use the getter that matches the factory that built
 * the item.
 */
package com.evrovan.valdatra.framework.search;

import com.evrovan.valdatra.framework.query.model.SearchQuery;

public class SearchItem {
	
	/**
	 * Type ITEM; icon, category and couponFlag stay unset.
	 */
	public static SearchItem fromHitWords(String name, String number, double distance, int option, String[] hitWords, String url, String detailId ){
		SearchItem item = new SearchItem();
		item.type = Types.ITEM;
		
		item.name = name;
		item.number = number;
		item.distance = distance;
		item.option = option;
		item.hitWords = hitWords;
		item.url = url;
		item.detailId = detailId;
		
		return item;
	}
	
	public static SearchItem fromCoupon(String name, String number, double distance, int option, String icon, int couponFlag, String detailId){
		SearchItem item = new SearchItem();
		item.type = Types.COUPON;
		
		item.name = name;
		item.number = number;
		item.distance = distance;
		item.option = option;
		item.icon = icon;
		item.couponFlag = couponFlag;
		item.detailId = detailId;
		
		return item;
	}
	
	public static SearchItem fromCategory(String name, String number, int option, String icon, String url, String detailId, String category){
		SearchItem item = new SearchItem();
		item.type = Types.CATEGORY;
		
		item.name = name;
		item.number = number;
		item.option = option;
		item.icon = icon;
		item.url = url;
		item.detailId = detailId;
		item.category = category;
		
		return item;
	}
	
	/**
	 * Fixes option at 10 and fills only sourceId and text besides the type.
	 */
	public static SearchItem fromSource(int sourceId, String text){
		SearchItem item = new SearchItem();
		item.type = Types.SOURCE;
		item.option = 10;
		item.sourceId = sourceId;
		item.text = text;
		
		return item;
	}
	
	/**
	 * Only keyword is set, so option stays at its default of 1.
	 */
	public static SearchItem fromKeyword(String keyword){
		SearchItem item = new SearchItem();
		item.type = Types.KEYWORD;
		item.keyword = keyword;
		
		return item;
	}
	
	/**
	 * Parameters map by position, not by name: data becomes title, txtData subtitle, sourceId
	 * amount, frontTag tag and rearTag address. NumberSearcher passes tag, source, amount, place
	 * and tel_co in that order, so getTag returns the place and getAddress the tel_co value.
	 */
	public static SearchItem fromTitle(String data, String txtData, int sourceId, String frontTag, 
			String rearTag, String number){
		
		SearchItem item = new SearchItem();
		item.type = Types.TITLE;
		item.title = data;
		item.subtitle = txtData;
		item.amount = sourceId;
		item.tag = frontTag;
		item.address = rearTag;
		item.number = number;
		
		return item;
	}
	
	public String getTag() {
		return tag;
	}

	/**
	 * data becomes the icon and txtData the address, while name and number stay null.
	 */
	public static SearchItem fromTag(String data, String txtData, int option, String url){
		SearchItem item = new SearchItem();
		item.type = Types.TAG;
		item.icon = data;
		item.url = url;
		item.address = txtData;
		item.option = option;
		return item;
	}
	
	public int getOption() {
		return option;
	}

	/**
	 * The default of 1 remains on items from fromKeyword and fromTitle, which do not set option.
	 */
	private int option = 1;
	
	private int type = Types.ITEM;
	
	private String description = "";
	private String name;
	private String number;
	private String link;
	private double distance;
	private String[] hitWords;
	private int priority = 0;
	private boolean selected = false;
	
	private String icon;
	private String url;
	private String keyword;
	private String title;
	private String subtitle;
	private String address;
	private int amount;
	private int couponFlag;
	
	private String text;
	private String detailId;
	private String category;
	
	private SearchQuery extra;
	private int sourceId;
	
	private String tag;
	
	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getLink() {
		return link;
	}

	public double getDistance() {
		return distance;
	}

	public int getType() {
		return type;
	}

	public int getSourceId() {
		return sourceId;
	}

	public String getIcon() {
		return icon;
	}

	public String[] getHitWords() {
		return hitWords;
	}

	public String getUrl() {
		return url;
	}
	
	public String getKeyword(){
		return keyword;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getSubtitle(){
		return subtitle;
	}
	
	public String getAddress(){
		return address;
	}
	
	public int getAmount(){
		return amount;
	}
	
	public int getCouponFlag(){
		return couponFlag;
	}
	
	public String getText() {
		return text;
	}

	public String getDetailId() {
		return detailId;
	}
	
	public String getCategory() {
		return category;
	}

	public SearchQuery getExtra() {
		return extra;
	}
	
	public boolean isSelected(){
		return selected;
	}
	
	public void setSelected(boolean s){
		selected = s;
	}
	
	/**
	 * ITEM, CATEGORY, TAG and COUPON have the same numbers as NumberSearcher's source ids for
	 * NORMAL, CATEGORY, TAG and COUPON. SOURCE, KEYWORD and TITLE have no matching source id.
	 */
	public static class Types{
		
		public static final int SOURCE = 15;
		public static final int ITEM = 1;
		public static final int CATEGORY = 5;
		public static final int KEYWORD = 5000;
		public static final int TITLE = 5001;
		public static final int TAG = 20;
		public static final int COUPON = 10;
	}
	
}
