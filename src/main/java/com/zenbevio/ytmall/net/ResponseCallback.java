package com.zenbevio.ytmall.net;

import org.json.JSONObject;

/**
 * A mall screen's side of a request: it reads the answer's text, takes a successful answer
 * (ret_code 0000), and handles a failed one (or null when none could be read).
 */
public interface ResponseCallback {

	JSONObject parseResponse(String text);

	void onResponse(JSONObject response);

	void onFailure(JSONObject response);
}
