/*
 * Sends one signed search request over HTTP and turns the reply into a SearchResult. The endpoint
 * comes from the location provider, and the client is fetched from the service locator on each
 * call. Callers get a parsed result for status 200, an error result carrying the body otherwise,
 * and null when sending or parsing throws.
 */
package com.evrovan.valdatra.framework.search2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.location.LocationProvider;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpSearchClient implements SearchService {

    private Context context;
    private LocationProvider httpFactory;

    public HttpSearchClient(Context context, LocationProvider httpFactory) {
        this.context = context;
        this.httpFactory = httpFactory;
    }

    @Override
    public SearchResult search(String query, String city, double latitude, double longitude) {
        HttpClient2 client = ServiceLocator.getInstance().get(HttpClient2.class);
        RequestBuilder builder = new RequestBuilder(httpFactory.getUrl());

        builder.setSigned(true);
        builder.addExtraParam("query", query);
        // Seconds since the epoch, using integer division, so 12345678 ms becomes 12345.
        builder.addExtraParam("timestamp", "" + System.currentTimeMillis() / 1000);
        if (!TextUtils.isEmpty(city)) {
            builder.addExtraParam("city", city);
        }
        // Coordinates go out only when both are non-zero, so a point where either value is exactly
        // 0 sends neither.
        if (latitude != 0 && longitude != 0) {
            builder.addExtraParam("latitude", "" + latitude);
            builder.addExtraParam("longitude", "" + longitude);
        }
        // build() runs twice, once for this log line and once for the request.
        Log.e("Demo", "url: " + builder.build().toString());
        try {
            HttpResponse response = client.getResponse(builder.build());
            int code = response.getStatusLine().getStatusCode();
            // The body is read as UTF-8 before the status check so the error branch can keep it.
            String content = EntityUtils.toString(response.getEntity(), "UTF-8");
            SearchResult res = null;
            if (code == 200) {
                JSONObject source = new JSONObject(content);
                Log.e("Demo", "result: " + source.toString());
                res = new SearchResult(source);
            } else {
                Log.e("Demo", "error: " + content);
                res = new SearchResult(content);
            }
            return res;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }
}
