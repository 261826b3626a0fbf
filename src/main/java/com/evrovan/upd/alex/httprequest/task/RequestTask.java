/*
 * Runs one prepared request on a background thread and reports the outcome to the callback when
 * the task finishes. doInBackground loops over attempts and records the status code, body or error
 * text in fields. onPostExecute then reads those same fields, so the two methods share state
 * instead of passing a result. Start time, end time, error type and cost time go to the optional
 * RequestLogger.
 */
package com.evrovan.upd.alex.httprequest.task;

import android.util.Log;

import com.evrovan.passportsdk.PassportInternalConstant;
import com.evrovan.passportsdk.http.RequestLogger;
import com.evrovan.upd.alex.async.task.BackgroundTask;
import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class RequestTask extends
		BackgroundTask<Object, Object, Object> {

	private AbstractHttpClient client;
	private HttpContext context;
	private HttpRequestCallback callback;
	private HttpRequestBase request;
	private RequestLogger listener;

	private String errorMessage;
	private int statusCode;
	private HttpEntity entity;
	private HttpResponse response;
	private RetryHandler retryHandler;
	private String responseBody;
	private int attempts;
	private boolean shouldRetry;
	private int method;

	public RequestTask(AbstractHttpClient client, HttpContext context,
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

	private void logError(String errorMsg, Exception ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));

		// The error text is the message, a marker and the full stack trace. When the host lookup
		// succeeds, the resolved names and address are put in front of it and the result is
		// logged; if the lookup throws, errorMessage keeps the text without that prefix.
		errorMessage = errorMsg + "--safe Https\r\n" + sw.toString();
		try {
			InetAddress address = InetAddress
					.getByName(PassportInternalConstant.HTTPS_ONLINE_IP);
			errorMessage = "CanonicalHostName:"
					+ address.getCanonicalHostName() + "\r\n"
					+ "HostAddress:" + address.getHostAddress() + "\r\n"
					+ "HostName:" + address.getHostName() + "\r\n"
					+ errorMessage;
			Log.d("XiaoP", errorMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public RequestTask setListener(RequestLogger listener) {
		this.listener = listener;
		return this;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		shouldRetry = true;

		if (this.listener != null) {
			listener.setStartTime(System.currentTimeMillis());
		}

		// Each failure asks the retry handler whether to try again. A call to execute that does
		// not throw returns at once, even when the response or its entity is missing.
		while (shouldRetry) {
			attempts++;

			try {
				response = client.execute(request, context);

				if (this.listener != null) {
					listener.setEndTime(System.currentTimeMillis());
				}

				// -3 means no response and -4 means a response without a body; neither is retried,
				// because the return below leaves the loop.
				if (response == null) {
					statusCode = -3;
				} else {
					entity = response.getEntity();
					if (entity == null) {
						statusCode = -4;
					} else {
						statusCode = response.getStatusLine().getStatusCode();
						// Decoded with the charset the response declares, or UTF-8 when it
						// declares none.
						responseBody = EntityUtils.toString(entity, "utf-8");
						shouldRetry = false;
					}
				}
				return 0;
			} catch (ConnectTimeoutException e) {

				if (this.listener != null) {
					listener.setErrorType(ConnectTimeoutException.class.getSimpleName());
				}

				// All error codes are -10 or below, so onPostExecute passes errorMessage with
				// them: -15 for a timeout, -14 for a protocol error and -13 for any other I/O
				// error.
				shouldRetry = retryHandler.retryRequest(e,
						attempts, context);
				statusCode = -15;

				logError("服务器请求超时", e);

			} catch (SocketTimeoutException e) {

				if (this.listener != null) {
					listener.setErrorType(SocketTimeoutException.class.getSimpleName());
				}

				shouldRetry = retryHandler.retryRequest(e,
						attempts, context);
				statusCode = -15;

				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));

				logError("服务器请求超时", e);

			} catch (ClientProtocolException e) {
				shouldRetry = retryHandler.retryRequest(e,
						attempts, context);
				statusCode = -14;

				logError("客户端协议异常", e);

			} catch (IOException e) {
				shouldRetry = retryHandler.retryRequest(e,
						attempts, context);
				statusCode = -13;

				logError("请求错误", e);
			}
		}

		// Reached only after the handler declines a retry, at which point statusCode holds the
		// last failure.
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {

		if (this.listener != null) {
			this.listener.setCostTime(listener.getEndTime() - listener.getStartTime());
		}

		// Positive codes pass the body, codes of -10 and below pass the error text, and codes from
		// -9 to 0 (here -3 and -4) pass null.
		if (statusCode <= 0) {
			if (statusCode <= -10) {
				callback.onResponse(statusCode, errorMessage);
			} else {
				callback.onResponse(statusCode, null);
			}
		} else {
			callback.onResponse(statusCode, responseBody);
		}

		super.onPostExecute(result);
	}

}
