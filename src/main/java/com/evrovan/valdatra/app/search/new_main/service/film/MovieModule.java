/*
 * Module keyed "film" that supplies a movie card for the city named in the intent. onIntent posts
 * a load through MovieListLoader to the scheduler, stores the result and calls refresh. createView
 * builds a MovieModuleView from the disk cache when there is no view to reuse, and from the stored
 * list when there is one. The stored list is read and written under the module's lock because the
 * load runs on the scheduler.
 */
package com.evrovan.valdatra.app.search.new_main.service.film;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.valdatra.app.search.new_main.module.BaseModule;
import com.evrovan.valdatra.app.search.new_main.service.film.entity.MovieList;

public class MovieModule extends BaseModule {
	private String city = "x";
	/**
	 * With -100 as the start time, the elapsed time is never under 10000 ms, so the first
	 * non-empty city always passes the throttle.
	 */
	private long lastRequestTime = -100;
	private MovieList movies;

	public MovieModule(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "film";
	}

	@Override
	public void onIntent(final Context context, Intent intent) {
		final String city = intent.getStringExtra("city");
		if (!TextUtils.isEmpty(city)) {
			// Skip when the same city was requested less than 10 seconds ago
			if (!((this.city.equals(city)) && ((System.currentTimeMillis() - lastRequestTime) < 10000))) {
				this.city = city;
				lastRequestTime = System.currentTimeMillis();
				scheduler.post(new Runnable() {
					
					@Override
					public void run() {
						try {
							setMovies(MovieListLoader.getInstance().loadMovieList(city));
							refresh();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	private synchronized void setMovies(MovieList movies) {
		this.movies = movies;
	}
	
	private synchronized MovieList getMovies() {
		return movies;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public View createView(Context context, Intent intent, View convertView, ViewGroup parent) {
		final String city = intent.getStringExtra("city");
		if (TextUtils.isEmpty(city)) {
			return null;
		}
		MovieModuleView movieModuleView = null;
		MovieList movies;
		// With no view to reuse, the cache file decides. If there is no cache, a load starts and
		// null is returned, so nothing shows until refresh. A reused view takes the in-memory list
		// instead.
		if (convertView == null ) {
			movies = MovieListLoader.getInstance().loadCache(city);
			if (movies == null) {
				onIntent(context, intent);
				return null;
			}
		} else {
			movies = getMovies();
		}
		movieModuleView = new MovieModuleView(context, movies);
			
		return movieModuleView;
	}
}
