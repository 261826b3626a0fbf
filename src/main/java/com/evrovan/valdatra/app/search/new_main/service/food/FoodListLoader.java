/*
 * Fetches restaurants near a point of interest, writes the raw JSON to a cache file and maps it
 * onto FoodList; loadCache maps that file back. Unlike the movie loader, the cache is not split by
 * city. Every fetch overwrites the same "food_data" file under the "ypModule" folder of the data
 * directory, so loadCache returns whatever place was fetched last. One eager instance is shared,
 * and its synchronized methods keep cache reads and writes from overlapping.
 */
package com.evrovan.valdatra.app.search.new_main.service.food;

import android.text.TextUtils;

import com.evrovan.valdatra.app.search.new_main.service.food.entity.FoodList;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.framework.acts.JsonMapper;

import java.net.URI;

import org.json.JSONObject;

public class FoodListLoader {
    private static FoodListLoader instance = new FoodListLoader();

    private FoodListLoader() {

    }

    public static final FoodListLoader getInstance() {
        return instance;
    }

    /**
     * Returns null for an empty city or poi, and on any exception, which is logged. The query
     * fixes radius 1000, page 0, the rating sort and tuan=1; resultSize sets the count. City and
     * poi go into the URL as given, so a value URI.create rejects, such as one containing a space,
     * ends in the catch with null.
     */
    public FoodList fetchFoodList(String city, String poi, int resultSize) {
        FoodList foodList = null;
        if (TextUtils.isEmpty(city))
            return foodList;
        if (TextUtils.isEmpty(poi))
            return foodList;
        try {
            HttpClient2 client = ServiceLocator.getInstance().getService(HttpClient2.class);
            // The service host is the server in the setting while it is set.
            String server = System.getProperty(RequestRegistry.SERVER_SETTING);
            URI url = URI.create(String.format("%s/recordservice/service/food/" +
                	"list?city=%s&poi=%s&radius=1000&resultsize=%d&page=0&sortprop=评分最高&tuan=1",
                	server != null ? server : "http://fuwuapp.wap.example", city, poi, resultSize));
            JSONObject response = client.getJsonWithTimeout(url, 20000, null);
            // The cache is written before mapping, so the raw response is stored even if mapping
            // it then fails.
            saveCache(response.toString());
            foodList = JsonMapper.fromJson(FoodList.class, response);
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return foodList;
    }

    private String cacheKey() {
    	// Resolves to dataDir/ypModule/food_data for every call.
    	return FilePaths.joinPath(FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "ypModule"), String.format("%s%s", "food", "_data"));
    }

    private synchronized void saveCache(String movieListData) {
        FileUtils.writeText(cacheKey(), movieListData);
    }

    /**
     * A missing or unparsable file yields null, with the exception swallowed.
     */
    public synchronized FoodList loadCache() {
    	FoodList foodList = null;
        try {
            String foodListData = FileUtils.readString(cacheKey());
            foodList = JsonMapper.fromJson(FoodList.class, new JSONObject(foodListData));
        } catch (Exception e) {
        }
        return foodList;
    }
}
