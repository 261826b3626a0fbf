package com.zenbevio.secure.custom.net;

import org.json.JSONObject;

/**
 * A pay screen's side of a request: it reads the answer's text, takes a successful answer, and
 * handles the rest (an error answer, or null when none could be read).
 */
public interface ResponseListener {

    JSONObject parseJson(String text);

    void onResult(JSONObject data);

    void handleResponse(JSONObject data);

    /** An answer with no body. */
    void onEmptyResponse(JSONObject data);
}
