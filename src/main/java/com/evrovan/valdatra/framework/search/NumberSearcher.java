/*
 * Sends a search for the given words, place, category and coordinates to the configured endpoint
 * and turns the JSON reply into SearchItem rows. searchNumbers normalises the words, builds the
 * query URL, fetches JSON and hands it to parseResults together with the normalised words.
 * parseResults emits an optional title row from num_info first, then a keyword header row when
 * both parts are present, then one row for each data element, chosen by its source id in
 * parseItem. A failed request gives null rather than an empty list.
 */
package com.evrovan.valdatra.framework.search;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.framework.network.CompositeCodec;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.location.LocationProvider;

public class NumberSearcher {

	public NumberSearcher(LocationProvider config){
		this.config = config;
	}
	
	public ArrayList<SearchItem> searchNumbers(int searchType, String words, String place, String category, double lat, double lng){
		
		HttpClient2 httpClient = ServiceLocator.getInstance().getService(HttpClient2.class);
		
		// The same normalised words go into the URL and into parseResults, where they may stand in
		// for a missing number.
		String wordsPara = normalizeWord(words);
		
		JSONObject json = null;
		try {
			URI uri = new URI(buildSearchUrl(searchType, wordsPara, place, category, lat, lng));
			// Either exception leaves json null, so parseResults returns null.
			json = httpClient.getJson(uri);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		return parseResults(json, wordsPara);
	}
	
	/**
	 * Trims the text and then removes every space character, so " 138 0013 " becomes "1380013".
	 * Null or empty input comes back unchanged.
	 */
	private String normalizeWord(String words){
		String normalized = words;
		if(!TextUtils.isEmpty(normalized)){
			normalized = normalized.trim();
			
			normalized = normalized.replace(" ", "");
		}
		return normalized;
	}
	
	private String buildSearchUrl(int searchType, String words, String place, String category, double lat, double lng){
		
		// Only the host and path of the configured URL are used.
		RequestBuilder builder = new RequestBuilder(config.getUrl().getHost(), config.getUrl().getPath(), new CompositeCodec());
		
		// A searchType of 0 leaves out search_type, and an empty category is left out as well,
		// while words, place, lng and lat are always appended.
		if(searchType != 0){
			builder.appendParam("search_type", String.valueOf(searchType));
		}
		
		builder.appendParam("words", words);
		builder.appendParam("place", place);
		builder.appendParam("lng", String.valueOf(lng));
		builder.appendParam("lat", String.valueOf(lat));
		
		if(!TextUtils.isEmpty(category))
			builder.appendParam("category", category);
		
		return builder.build().toString();
	}
	
	private LocationProvider config;
	
	/**
	 * "[0-9]*" also matches the empty string, so "" counts as digits. A new Pattern is compiled on
	 * every call.
	 */
	public static boolean isDigits(String words){
		Pattern digitPattern = Pattern.compile("[0-9]*");
		return digitPattern.matcher(words).matches();
	}
	
	private ArrayList<SearchItem> parseResults(JSONObject json, String keywords){
		ArrayList<SearchItem> items = new ArrayList<SearchItem>();
		
		if(json != null){
			try{
				boolean hasNumInfo = false;
				// num_info gives a title row only when its tag is non-empty, but hasNumInfo is set
				// for any num_info object, so the keyword header still precedes the data rows.
				// When the keywords are all digits they become the default number: words "12345"
				// with no number field give number "12345".
				if(json.has("num_info")){
					JSONObject numInfo = JsonUtils.getJsonObject(json, "num_info", null);
					if(numInfo != null){
						hasNumInfo = true;
						
						String source = JsonUtils.getString(numInfo, "source", "");
						String tagName = JsonUtils.getString(numInfo, "tag", "");
						int amount = JsonUtils.getInt(numInfo, "amount", 0);
						String address = JsonUtils.getString(numInfo, "place", "");
						String telCo = JsonUtils.getString(numInfo, "tel_co", "");
						String number;
						if(isDigits(keywords)){
							number = JsonUtils.getString(numInfo, "number", keywords);
						} else {
							number = JsonUtils.getString(numInfo, "number", "");
						}
						
						if(!TextUtils.isEmpty(tagName)){
							items.add(SearchItem.fromTitle(tagName, source, amount, address, telCo, number));
						}
					}
				}
				
				if(json.has("data")){
					JSONArray datas = json.getJSONArray("data");
					// The header row is added only for a non-empty data array, so an empty array
					// leaves just the title row, if there is one.
					if(datas != null && datas.length() != 0){
						
						if(hasNumInfo){
							items.add(SearchItem.fromKeyword("关键字检索查询"));
						}
						
						int len = datas.length();
						for(int i = 0; i < len; i ++){
							JSONObject jObj = datas.getJSONObject(i);
							SearchItem item = parseItem(jObj);
							// An unknown source id gives null from parseItem, and that element is
							// skipped.
							if(item != null){
								items.add(item);
							}
						}
					}
				}
			}catch(Exception e){
				// Any exception ends parsing but keeps the rows already added.
				e.printStackTrace();
			}
		} else {
			items = null;
		}
		
		return items;
	}
	
	private SearchItem parseItem(JSONObject jObj) throws JSONException{
		SearchItem item = null;
		
		// Missing fields fall back as follows: source to NORMAL, number to "", option to 15 and
		// distance to -1.0. Only the first entry of the number array is used.
		int sourceId = JsonUtils.getInt(jObj, "source", Source.NORMAL);
		
		String name = JsonUtils.getString(jObj, "name", "");
		JSONArray numbers = JsonUtils.getJsonArray(jObj, "number", (JSONArray)null);
		
		String number = "";
		if(numbers != null){
			int numberCount = numbers.length();
			if(numberCount > 0){
				number = numbers.getString(0);
			}
		}
		
		int option = JsonUtils.getInt(jObj, "option", 15);
		
		double distance = JsonUtils.getDouble(jObj, "distance", -1.0D);
		String icon = JsonUtils.getString(jObj, "icon", "");
		String url = JsonUtils.getString(jObj, "url", "");
		String detailId = JsonUtils.getString(jObj, "detail_id", "");
		
		switch(sourceId){
			case Source.CATEGORY:{
				String category = JsonUtils.getString(jObj, "cat", "");
				item = SearchItem.fromCategory(name, number, option, icon, url, detailId, category);
			}
			break;
			case Source.COUPON:{
				int couponFlag = JsonUtils.getInt(jObj, "coupon_flag", 0);
				item = SearchItem.fromCoupon(name, number, distance, option, icon, couponFlag, detailId);
			}
			break;
			case Source.NORMAL:{
					String[] hitWords = null;
				JSONArray hitJsons = JsonUtils.getJsonArray(jObj, "hit_words", (JSONArray)null);
				if(hitJsons != null){
					int len = hitJsons.length();
					hitWords = new String[len];
					for(int i = 0; i < len; i ++){
						hitWords[i] = hitJsons.getString(i);
					}
				}
				
				item = SearchItem.fromHitWords(name, number, distance, option, hitWords, url, detailId);
			}
			break;

			case Source.TAG:
				// Tag rows take only icon and name from the element, and fromTag stores name in
				// the item's address field.
				item = SearchItem.fromTag(icon, name, option, url);
				break;
		}
		
		return item;
	}
	
	/**
	 * Source ids from the server. NORMAL, CATEGORY, COUPON and TAG have the same numbers as ITEM,
	 * CATEGORY, COUPON and TAG in SearchItem.Types, but an item's type is set by the factory
	 * called, not copied from here.
	 */
	private class Source{
		
		public static final int NORMAL = 1;
		public static final int COUPON = 10;
		public static final int CATEGORY = 5;
		
		public static final int TAG = 20;
	}
}
