/*
 * Fetches search suggestions for a word and a city from the configured endpoint and returns them
 * after the typed word itself. Any exception, or an empty reply, gives null.
 */
package com.evrovan.valdatra.framework.search;

import android.text.TextUtils;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.codec.HttpCallback;
import com.evrovan.valdatra.framework.location.LocationProvider;

public class SuggestFetcher {
	
	private LocationProvider config;
	
	public SuggestFetcher(LocationProvider config){
		this.config = config;
	}
	
	public ArrayList<String> searchSuggestions(String word,String city){
		
		ArrayList<String> result = null;
		
		try {
			HttpClient2 httpClient = ServiceLocator.getInstance().getService(HttpClient2.class);
			
			URI uri = new URI(buildUrl(word, city));
			String json = httpClient.getTextDecoded(uri, new HttpCallback());
			
			result = parseSuggestions(json);
			if(result != null){
				// The query word goes first, so the reply ["ab","abc"] for "a" gives
				// ["a","ab","abc"].
				result.add(0, word);
			}
			
		}catch(Exception e){
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	private String buildUrl(String word, String city){
		// Uses plain http with the configured host and path, and URL-encodes both query values.
		return "http://"+config.getUrl().getHost() + config.getUrl().getPath() + "?word="+URLEncoder.encode(word)+"&city="+URLEncoder.encode(city);
	}
	
	private ArrayList<String> parseSuggestions(String response){
		
		ArrayList<String> result = null;
		
		if(!TextUtils.isEmpty(response)){
			result = new ArrayList<String>();
			
			JSONArray suggests;
			try {
				// A JSON error partway through keeps the strings read so far. A non-string element
				// throws ClassCastException, which searchSuggestions catches and turns into null.
				suggests = new JSONArray(response);
				
				int len = suggests.length();
				for(int i = 0; i < len; i ++){
					String word = (String) suggests.get(i);
					result.add(word);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return result;
	}
	
}
