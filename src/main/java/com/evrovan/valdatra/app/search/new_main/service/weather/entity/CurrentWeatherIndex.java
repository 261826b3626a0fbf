/*
 * Holds current readings as an integer aq value and a temp_now string.
 */
package com.evrovan.valdatra.app.search.new_main.service.weather.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class CurrentWeatherIndex extends ActBase{
	public int aq;
	public String temp_now;

}
