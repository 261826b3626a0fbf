/*
 * Combines the current index with an array of WeatherPrediction entries; toString summarises the
 * current readings and the first list entry.
 */
package com.evrovan.valdatra.app.search.new_main.service.weather.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class WeatherInfo extends ActBase{

	public CurrentWeatherIndex current;
	public WeatherPrediction[] list;
	
	@Override
	public String toString() {
		String s="";
		// The string is assigned only after the whole concatenation succeeds, so a null current, a
		// null list or an empty list returns "" instead of throwing.
		try {
			s="aq:"+current.aq+",temp_now:"+current.temp_now+",city_id:"+
		list[0].city_id+",weather:"+
					list[0].weather;
			
		} catch (Exception e) {
		}
		return s;
	}
}
