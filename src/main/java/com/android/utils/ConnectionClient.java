package com.android.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends HTTP POST requests through "sendPost".
 */
public class ConnectionClient {

	/**
	 * Returns null without any request when json is null or has no keys; otherwise returns the
	 * response body whatever the status code is.
	 */
	public static String sendPost(JSONObject json, String url) throws IOException, JSONException {
		String jsonString = null;
		if (json != null && json.length() != 0) {
			MyLog.e(Constants.TAG,
					json.length() + "post接收到的json数据：" + url);
			HttpPost post = new HttpPost(url);
			StringBuffer record = new StringBuffer();
			record.append("\r\n");
			record.append(url);
			record.append("\r\n");

			HttpClient client = new DefaultHttpClient();
			String info = "";
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			if (json != null) {
				Iterator<String> iter = json.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					// Every value is sent through getString, so each key becomes one form field
					// holding the value's string form.
					params.add(new BasicNameValuePair(key, json.getString(key)));
					info = json.getString(key);
					record.append(info);
					record.append("\r\n");
				}
			}
			// 最终上传的格式
			HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			MyLog.e(Constants.TAG, "最终上传的数据格式为： " + params.toString());
			post.setEntity(entity);
			MyLog.e(Constants.TAG, "--------------1------------");
			// 建立连接超时时间
			HttpConnectionParams.setConnectionTimeout(post.getParams(), 2000);
			MyLog.e(Constants.TAG, "--------------2------------");
			// 读取数据超时时间
			HttpConnectionParams.setSoTimeout(post.getParams(), 3000);
			MyLog.e(Constants.TAG, "--------------3------------");
			// 建立了和服务器的连接
			HttpResponse httpResponse = client.execute(post);
			MyLog.e(Constants.TAG, "--------------4------------");
			MyLog.e(Constants.TAG, "ConnectionClient_" + "状态码："
					+ httpResponse.getStatusLine().getStatusCode());
			HttpEntity httpEntity = httpResponse.getEntity();
			jsonString = EntityUtils.toString(httpEntity);
			MyLog.i(Constants.TAG, "ConnectionClient_" + "response = "
					+ jsonString);
			// record collects the url, the values and the response but is never written anywhere
			// before the method returns.
			record.append(jsonString);
			record.append("\r\n");
			record.append("\r\n");
			record.append("\r\n");
			record.append("\r\n");
			record.append("\r\n");
		}
		return jsonString;
	}

}
