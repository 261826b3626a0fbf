/*
 * JSON response holding a type string and the movie array.
 */
package com.evrovan.valdatra.app.search.new_main.service.film.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class MovieList extends ActBase {
	public String TYPE;
	public Movie[] movieList;
}
