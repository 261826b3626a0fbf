package com.zenbevio.ytmall.net;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request of a mall screen to the mall server as JSON and hands the answer to the screen
 * on the main thread: ret_code 0000 to onResponse, anything else to onFailure (null when the
 * server could not be reached or did not answer JSON).
 */
public class RequestTask extends AsyncTask<JSONObject, Void, String> {
	static final String SERVER = "https://m.pay-provider.example";

	private final ResponseCallback callback;
	private final String tag;

	public RequestTask(android.content.Context context, ResponseCallback callback, String tag) {
		this.callback = callback;
		this.tag = tag;
	}

	/** The mall server: under the host of the setting valdatra.server when it is set. */
	static String serverUrl() {
		String setting = System.getProperty("valdatra.server");
		return (setting != null ? setting + "/ytmall" : SERVER + "/mall") + "/transaction";
	}

	@Override
	protected String doInBackground(JSONObject... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(serverUrl()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(params[0].toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String text) {
		JSONObject response = text == null ? null : callback.parseResponse(text);
		if (response != null && "0000".equals(response.optString("ret_code"))) {
			callback.onResponse(response);
		} else {
			callback.onFailure(response);
		}
	}
}
