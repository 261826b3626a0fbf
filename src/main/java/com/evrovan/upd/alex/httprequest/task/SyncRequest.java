/*
 * Sends a prepared request on the caller's thread, retrying through its own RetryHandler, and
 * calls the callback before returning. On success or a missing response it calls the callback from
 * inside the loop, so the caller blocks through every attempt and every one-second retry wait.
 * After the last failure it makes one final call with the stored code and message.
 */
package com.evrovan.upd.alex.httprequest.task;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;

public class SyncRequest {

	private AbstractHttpClient client;
	private HttpContext context;
	private HttpRequestCallback callback;
	private HttpRequestBase request;

	private int statusCode;
	private HttpEntity entity;
	private HttpResponse response;
	private RetryHandler retryHandler;
	private String body;

	private int attempts;
	private boolean shouldRetry;
	private int method;

	public SyncRequest(AbstractHttpClient client, HttpContext context,
			HttpRequestCallback callback, HttpRequestBase request, int method) {
		this.client = null;
		this.context = null;
		this.callback = null;
		this.request = null;
		this.method = 0;
		this.client = client;
		this.context = context;
		this.request = request;
		this.method = method;
		this.callback = callback;
		this.retryHandler = new RetryHandler();
	}

	public void execute() {
		shouldRetry = true;

		while (shouldRetry) {
			attempts++;

			try {
				response = client.execute(request, context);
				// -3 and -4 are reported at once and end the call without a retry.
				if (response == null) {
					callback.onResponse(-3, null);
				} else {
					entity = response.getEntity();
					if (entity == null) {
						callback.onResponse(-4, null);
					} else {
						// If reading the body throws an IOException, the handlers below catch it
						// and it may lead to another attempt.
						callback.onResponse(response.getStatusLine().getStatusCode(),
								EntityUtils.toString(entity, "utf-8"));
						shouldRetry = false;
					}
				}
				return;
			} catch (ConnectTimeoutException e) {
				shouldRetry = retryHandler.retryRequest(e,
						attempts, context);
				e.printStackTrace();

				// statusCode and body keep only the most recent failure, and they are reported
				// once at the end after the handler refuses another try.
				statusCode = -15;
				body = "服务器请求超时";
			} catch (SocketTimeoutException e) {
				shouldRetry = retryHandler.retryRequest(e,
						attempts, context);
				e.printStackTrace();
				statusCode = -15;
				body = "服务器请求超时";
			} catch (ClientProtocolException e) {
				shouldRetry = retryHandler.retryRequest(e,
						attempts, context);
				e.printStackTrace();
				statusCode = -14;
				body = "客户端协议异常";
			} catch (IOException e) {
				shouldRetry = retryHandler.retryRequest(e,
						attempts, context);
				e.printStackTrace();
				statusCode = -13;
				body = "请求错误";
			}
		}

		callback.onResponse(statusCode, body);
	}

}
