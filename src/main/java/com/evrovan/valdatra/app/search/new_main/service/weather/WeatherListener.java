/*
 * Declares an interface with no methods, so implementers take on no obligations.
 */
package com.evrovan.valdatra.app.search.new_main.service.weather;

public interface WeatherListener {

}
