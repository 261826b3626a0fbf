package com.evrovan.valdatra.app.search.new_main.service.weather;

import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.http.HttpClient2;

public class WeatherService {
	
	/**
	 * Both collaborators come in through the constructor and are stored as given.
	 */
	private TaskExecutor session;
	private HttpClient2 config;
	private String baseUrl="http://weather-api.example/Page_User_WeatherApi.php?city_id=";
	public WeatherService(TaskExecutor session,HttpClient2  config){
		this.session = session;
		this.config = config;
	}
	

}
