/*
 * Holds a city_id string and a weather string for one entry of WeatherInfo's list.
 */
package com.evrovan.valdatra.app.search.new_main.service.weather.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class WeatherPrediction extends ActBase {
	public String city_id;
	public String weather;
}
