/*
 * Keeps the task executor and HTTP client handed to its constructor, alongside a base URL whose
 * query string ends with an open city_id parameter that needs a value appended.
 */
package com.evrovan.valdatra.app.search.new_main.service.weather;

import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.http.HttpClient2;

public class WeatherService {
	
	private TaskExecutor executor;
	private HttpClient2 httpClient;
	private String baseUrl="http://weather-api.example/Page_User_WeatherApi.php?city_id=";
	public WeatherService(TaskExecutor executor,HttpClient2  httpClient){
		this.executor = executor;
		this.httpClient = httpClient;
	}
	

}
