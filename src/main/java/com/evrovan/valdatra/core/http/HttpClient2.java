/*
 * Sends GET and POST requests with Apache HttpClient and turns responses into bytes, UTF-8 text or
 * JSON, optionally passed through a Codec decoder first. The work is layered: execute builds a
 * client per request and applies the timeout, postBytes and getBytesWithHeaders read and decode
 * the body, postText and getText build a string and notify the ResponseListeners, and
 * getJsonWithTimeout and postJson parse that string. Most convenience overloads fix a 20000 ms
 * timeout and ask the subclass's createDecoder for the codec. execute is overridable, and every
 * request path goes through it.
 */
package com.evrovan.valdatra.core.http;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.core.util.codec.Codec;

/**
 * base class for http requests whose responses are decoded.
 */
public abstract class HttpClient2 implements HttpService, HttpExecutor {
	/**
	 * Notified in insertion order with each non-empty decoded text response.
	 */
	private ArrayList<ResponseListener> listeners;
	
	public HttpClient2() {
		listeners = new ArrayList<ResponseListener>();
	}

	private void notifyListeners(URI uri, String response) {
		for (ResponseListener l : listeners) {
			l.onResponse(uri, response);
		}
	}

	/**
	 * Returns null instead of throwing when the body can't be read, and postBytes treats that as
	 * no result.
	 */
	private byte[] entityToBytes(HttpEntity entity) {
		byte[] bytes = null;
		try {
			bytes = EntityUtils.toByteArray(entity);
		} catch (ParseException e1) {
		} catch (IOException e1) {
		}

		return bytes;
	}
	
	public final byte[] postBytes(URI uri, HttpEntity entity, int timeoutMili, Codec decoder) throws IOException {
		final HttpPost post = new HttpPost(uri);
		if (entity != null) {
			post.setEntity(entity);
		}
		
		final HttpResponse response = execute(post, timeoutMili);
		byte[] rawResult = null;
		// A null response or an unreadable body leaves rawResult null and skips decoding, so the
		// caller gets null.
		if (response != null) {
			rawResult = entityToBytes(response.getEntity());
		}
		if (rawResult != null && decoder != null) {
			rawResult = decoder.decodeBytes(rawResult);
		}
		return rawResult;
	}
	
	public final String postText(URI uri, HttpEntity entity, int timeoutMilisec, Codec decoder) throws IOException {
		byte[] bytes = postBytes(uri, entity, timeoutMilisec, decoder);
		String text = null;
		if (bytes != null) {
			try {
				// Listeners see the decoded text only when it is non-empty.
				text = new String(bytes, "utf-8");
				if (!TextUtils.isEmpty(text)) {
					notifyListeners(uri, text);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return text;
	}
	
	public final String getText(URI uri, int timeoutMilisec, Codec decoder) throws IOException {
		byte[] bytes = this.getBytesWithTimeout(uri,
				timeoutMilisec, decoder);
		String text = null;
		// No body means no text and no listener call.
		if (bytes == null) {
			return null;
		}
		try {
			text = new String(bytes, "utf-8");
			if (!TextUtils.isEmpty(text)) {
				notifyListeners(uri, text);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * Subclasses supply the codec for the overloads that take no decoder, and it is requested
	 * again on each such call.
	 */
	protected abstract Codec createDecoder();
	
	public final byte[] getBytes(URI uri) throws IOException {
		return getBytesWithTimeout(uri, 20000, createDecoder());
	}
	
	public final String getTextDefault(URI uri) throws IOException {
		return getText(uri, 20000, createDecoder());
	}
	
	/**
	 * Despite the name, this sends a POST with params as a URL-encoded UTF-8 form.
	 */
	public final String getTextWithParams(URI uri, Map<String, String> params) throws IOException {
		return postText(uri, buildForm(params), 20000, createDecoder());
	}
	
	public final JSONObject getJson(URI uri) throws IOException {
		return getJsonWithTimeout(uri, 20000, createDecoder());
	}
	
	/**
	 * Also a POST with a UTF-8 form body, and the text reply is parsed as JSON.
	 */
	public final JSONObject getJsonWithParams(URI uri, Map<String, String> params) throws IOException {
		return postJson(uri, buildForm(params), 20000, createDecoder());
	}
	
	public byte[] getBytesWithHeaders(URI uri, int timeout, Codec decoder, Map<String, String> headers) throws IOException{
		HttpGet get = new HttpGet(uri);

		// Each map entry becomes one request header, and a null or empty map adds none.
		if(headers != null && headers.size() > 0) {
			for (String key : headers.keySet()) {
				get.addHeader(key, headers.get(key));
			}
		}
		
		final HttpResponse response = execute(get, timeout);
		byte[] rawResult = null;
		if (response != null) {
			// Unlike postBytes, a failure while reading the body propagates here as an exception.
			rawResult = EntityUtils.toByteArray(response.getEntity());
			if (decoder != null) {
				rawResult = decoder.decodeBytes(rawResult);
			}
		}
		return rawResult;
	}
	
	public byte[] getBytesWithTimeout(URI uri, int timeout, Codec decoder) throws IOException {
		return getBytesWithHeaders(uri, timeout, decoder, null);
	}
	
	public final byte[] getBytesDecoded(URI uri, Codec decoder) throws IOException {
		return getBytesWithTimeout(uri, 20000, decoder);
	}

	private HttpEntity buildForm(Map<String, String> params) throws IOException {
		final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// params must be non-null, and each entry becomes one form field in the map's iteration
		// order.
		for(String key : params.keySet()){
			nvps.add(new BasicNameValuePair(key, params.get(key)));
		}
		
		return new UrlEncodedFormEntity(nvps, "UTF-8");
	}
	
	public final String postFormText(URI uri, Map<String, String> params, Codec decoder) throws IOException {
		return postText(uri, buildForm(params), 20000, decoder);
	}
	
	public final String getTextDecoded(URI uri, Codec decoder) throws IOException {
		return getText(uri, 20000, decoder);
	}

	public final JSONObject getJsonWithTimeout(URI uri, int timeoutMilisec, Codec decoder) throws IOException {
		String result = getText(uri, timeoutMilisec, decoder);
		return JsonUtils.parseObject(result);
	}
	
	public final JSONObject postJson(URI uri, HttpEntity entity, int timeoutMilisec, Codec decoder) throws IOException {
		final String result = postText(uri, entity, timeoutMilisec, decoder);
		return JsonUtils.parseObject(result);
	}

	
	/**
	 * 向服务器post Json文本。
	 * 
	 * @param uri 服务器端接口Uri
	 * @param text Json文本
	 * @return 收到的Json结果
	 */
	public final JSONObject postJsonString(URI uri, String text, Codec decoder) {
		StringEntity entity = toStringEntity(text);
		return postJsonEntity(uri, entity, decoder);
	}
	
	public final JSONObject postJsonEntity(URI uri, StringEntity entity, Codec decoder) {
		JSONObject result = null;

		if (entity != null) {
			try {
				// Any exception, IOException included, is swallowed and yields null, and a null
				// entity skips the request entirely.
				result = postEntityJson(uri, entity, decoder);
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	private static StringEntity toStringEntity(String text){
		StringEntity entity = null;
		try {
			// An encoding failure leaves the entity null, and postJsonEntity then returns null
			// without sending anything.
			entity = new StringEntity(text, "utf-8");
		} catch (Exception se) {
		}
		return entity;
	}

	public final JSONObject postEntityJson(URI uri, HttpEntity entity, Codec decoder) throws IOException {
		return postJson(uri, entity, 20000, decoder);
	}

	public final HttpResponse getResponse(URI uri) throws IOException{
		return getResponseWithTimeout(uri, 20000);
	}
	
	public final HttpResponse getResponseWithTimeout(URI uri, int timeoutMilisec) throws IOException{
		return execute(new HttpGet(uri), timeoutMilisec);
	}
	
	public final HttpResponse postResponse(URI uri, HttpEntity entity) throws IOException{
		final HttpPost post = new HttpPost(uri);
		if (entity != null) {
			post.setEntity(entity);
		}
		
		return execute(post, 20000);
	}
	
	public final JSONObject getJsonWithRetries(URI uri, Codec decoder, int num, int timeoutMilisec) {
		JSONObject result = null;
		// Makes up to num attempts and stops at the first non-null JSON result; an IOException or
		// a null parse result leads to another attempt. For example, with num 3 and two failed
		// attempts, the third attempt's result is returned. A num of 0 sends nothing and returns
		// null.
		while (num-- > 0 && null == result) {
			try {
				result = getJsonWithTimeout(uri, timeoutMilisec, decoder);
			} catch (IOException e) {
			}
		}
		return result;
	}
	
	public final JSONObject getJsonRetry(URI url, int retryNum, int timeoutMilisec) {		
		return getJsonWithRetries(url, createDecoder(), retryNum, timeoutMilisec);
	}
	
	public final JSONObject getJsonDefault(URI url, int retryNum) {		
		return getJsonRetry(url, retryNum, 20000);
	}

	@Override
	public HttpResponse execute(HttpUriRequest request, int timeout) throws IOException {
		HttpClient httpclient = null;
		try {
			// A fresh client is built for every request: plain http uses DefaultHttpClient, https
			// uses HttpClientFactory, and any other scheme leaves the client null.
			String scheme = request.getURI().getScheme();
			if("http".equals(scheme)){
				httpclient = new DefaultHttpClient();
			} else if("https".equals(scheme)){
				try {
					httpclient = HttpClientFactory.createHttpClient();
				} catch (Exception e1) {
					e1.printStackTrace();
					throw new IOException(String.format("https httpclient setup exception: ", request.getURI().toString()));
				}
			} 
			
			if(httpclient == null){
				throw new IOException(String.format("unsupported scheme: ", request.getURI().toString()));
			}
			
			HttpParams httpParams = httpclient.getParams();
			// The same millisecond value bounds both connecting and waiting for data, so 20000
			// allows 20 seconds for each.
			httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
			httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
			return httpclient.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Protocol errors are rethrown as an IOException carrying the URI, and other
			// IOExceptions pass through unchanged.
			throw new IOException(String.format("failed in http: %s", request.getURI().toString()));
		} 
	}
	

	@Override
	public final String fetchString(URI uri, Codec decoder) throws IOException {
		return getTextDecoded(uri, decoder);
	}

	@Override
	public final HttpResponse execute(URI uri) throws IOException {
		return getResponse(uri);
	}

	@Override
	public final void send(URI uri, ResponseHandler handler) throws IOException {
		// The handler receives the response to a GET sent with the default 20000 ms timeout.
		handler.handle(getResponse(uri));
	}
}
