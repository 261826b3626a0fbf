/*
 * Sends GET and POST calls through the inherited sign-up, sign-in and retry loop, and parses each
 * reply as a Response carrying a Map. On every attempt, request writes a fresh timestamp, the
 * current udId and token, and the user ids into the query parameters. The instance is a
 * process-wide singleton built from the first Context passed in.
 */
package com.evrovan.plus.report;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.Response;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ApiRequester extends ReportManager {

    private static ApiRequester instance;

    public static synchronized ApiRequester getInstance(Context context) {
        if (instance == null) {
            instance = new ApiRequester(context);
        }

        return instance;
    }

    private ApiRequester(Context context) {
        super(context);
    }

    public Response get(String urlStr, Map<String, String> parameters) {

        return sendWithRetry(urlStr, parameters, null, "GET");
    }

    public Response post(String urlStr, Map<String, String> parameters, byte[] data) {

        return sendWithRetry(urlStr, parameters, data, "POST");
    }

    @Override
    protected Response request(String urlStr, Map<String, String> parameters, byte[] data, String method) {
        // request runs again on each pass of the retry loop, so ts and token are refreshed per
        // attempt; a map passed in by the caller is filled in place.
        if (parameters == null) {
            parameters = new HashMap<String, String>();
        }
        parameters.put("ts", String.valueOf(System.currentTimeMillis()));
        parameters.put("udId", udId);
        parameters.put("uid", SogouPlus.getUserId());
        parameters.put("sgId", SogouPlus.getSgId());

        parameters.put("token", token);
        // The anonymous TypeToken subclass keeps the generic argument Map, which plain
        // Response.class would lose to erasure.
        Type type = new TypeToken<Response<Map>>() {
        }.getType();
        return httpClient.requestAs(urlStr, parameters, data, type, method, encrypted);
    }

}
