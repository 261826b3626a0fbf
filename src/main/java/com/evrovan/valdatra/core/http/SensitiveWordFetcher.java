/*
 * Downloads a sensitive-word list over HTTP using a token and returns it as a map holding the
 * server's "token" and "words" strings. fetchSensitiveWords reads the whole body and hands it to
 * parseWords. A non-200 status returns null, and a body that isn't JSON with both keys also yields
 * null.
 */
package com.evrovan.valdatra.core.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.evrovan.valdatra.app.startup.RequestRegistry;

public class SensitiveWordFetcher {

	/**
	 * 获取敏感词库 (from the server in the setting RequestRegistry.SERVER_SETTING while it is set)
	 * @param token
	 */
	public static HashMap<String, String> fetchSensitiveWords(String token){
		BufferedReader reader = null;
		StringBuilder sBuilder = new StringBuilder();
		try{
			String server = System.getProperty(RequestRegistry.SERVER_SETTING);
			// The server base comes from a system property when it is set, otherwise from a
			// built-in default host; the token is appended to the query string as given.
			URL url = new URL((server != null ? server : "http://words.example") + "/getLatestSensitiveWord.php?token=" + token);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			connection.connect();
	        
			if(connection.getResponseCode() == 200){
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
				String line = null;
				while((line = reader.readLine()) != null){
					// Lines are rejoined with CRLF, which JSON parsing ignores as whitespace.
					sBuilder.append(line).append("\r\n");
				}
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// A read that fails partway still reaches parsing, and an incomplete body fails to parse
		// and gives null.
		return parseWords(sBuilder.toString());
	}
	
	/**
	 * 解析敏感词语
	 * @param jsonString
	 */
	private static HashMap<String, String> parseWords(String jsonString){
		HashMap<String, String> words = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(jsonString);
			// getString throws when a key is missing, so both keys must be present for a non-null
			// map.
			String token = json.getString("token");
			String sensword = json.getString("words");
			words.put("token", token);
			words.put("words", sensword);
		} catch (JSONException e) {
			e.printStackTrace();
			words = null;
		}
		return words;
	}
}
