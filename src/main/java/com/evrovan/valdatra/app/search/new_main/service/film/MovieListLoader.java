/*
 * Fetches the latest movie list for a city over HTTP, maps the JSON onto MovieList and writes the
 * raw response to a cache file for that city; loadCache maps that file back. One eagerly created
 * instance is shared. Cache reads and writes are synchronized on it, so a save and a load never
 * overlap. Each city gets its own file, named from HashUtil.md5 of the city, under the data
 * directory.
 */
package com.evrovan.valdatra.app.search.new_main.service.film;

import android.text.TextUtils;

import com.evrovan.valdatra.app.search.new_main.service.film.entity.MovieList;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.codec.HashUtil;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.framework.acts.JsonMapper;

import java.net.URI;

import org.json.JSONObject;

public class MovieListLoader {
	private static MovieListLoader instance = new MovieListLoader();

	private MovieListLoader() {
	}

	public static final MovieListLoader getInstance() {
		return instance;
	}

	/**
	 * Returns null for an empty city and on any exception, whether from the request, the 20000 ms
	 * timeout, JSON mapping or the cache write. The cache is written only after mapping succeeds,
	 * and a failed write also turns the result into null.
	 */
	public MovieList loadMovieList(String city) {
		MovieList movieList = null;
		if (TextUtils.isEmpty(city))
			return movieList;

		try {
			HttpClient2 httpClient = ServiceLocator.getInstance().getService(HttpClient2.class);
			// The service host is the server in the setting while it is set.
			String server = System.getProperty(RequestRegistry.SERVER_SETTING);
			String query = String
					.format("%s/recordservice/service/movie/latestlist?onlinestatus=1&city=%s",
							server != null ? server : "http://fuwuapp.wap.example", city);
			JSONObject response = httpClient.getJsonWithTimeout(URI.create(query), 20000, null);
			movieList = JsonMapper.fromJson(MovieList.class, response);
			saveCache(response.toString(), city);
		} catch (Exception e) {
			movieList = null;
		}
		return movieList;
	}

	/**
	 * The path is the data directory joined with the name HashUtil.md5 gives for the city's bytes,
	 * so the same city always maps to the same file.
	 */
	private String cacheKey(String key) {
		return FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(),
				HashUtil.md5(key.getBytes()));
	}

	private synchronized void saveCache(String movieListData, String city) {
		FileUtils.writeText(cacheKey(city), movieListData);
	}

	/**
	 * A missing, unreadable or non-JSON file yields null, because every exception is swallowed.
	 */
	public synchronized MovieList loadCache(String city) {
		MovieList movieList = null;
		try {
			String movieListData = FileUtils.readString(cacheKey(city));
			movieList = JsonMapper.fromJson(MovieList.class,
					new JSONObject(movieListData));
		} catch (Exception e) {
		}
		return movieList;
	}
}
