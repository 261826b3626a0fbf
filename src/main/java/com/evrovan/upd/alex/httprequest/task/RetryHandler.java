/*
 * Decides after each failed attempt whether the request should be sent again, and blocks for one
 * second before allowing a retry. The limit comes from the stored preferences when they can be
 * read and parsed. The decision first checks the attempt count and the exception class, then rules
 * out a missing request or a POST.
 */
package com.evrovan.upd.alex.httprequest.task;

import android.content.Context;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

import com.evrovan.passportsdk.prefs.PassportPrefs;

public class RetryHandler implements HttpRequestRetryHandler {

	private int maxRetries;
	private HashSet<Class> retriableExceptions;
	private HashSet<Class> unrecoverableExceptions;

	public RetryHandler() {
		this.maxRetries = 0;
		this.retriableExceptions = new HashSet<Class>();
		this.unrecoverableExceptions = new HashSet<Class>();

		this.retriableExceptions.add(NoHttpResponseException.class);
		this.retriableExceptions.add(UnknownHostException.class);
		this.retriableExceptions.add(SocketException.class);

		this.unrecoverableExceptions.add(InterruptedIOException.class);
		this.unrecoverableExceptions.add(SSLHandshakeException.class);

		try {
			// Any failure, including a string that does not parse, leaves maxRetries at 0, which
			// means the first failure is never retried.
			this.maxRetries = Integer.parseInt(PassportPrefs.getInstance((Context) null).getMaxRetries());
		} catch (Exception ex) {
			// 忽略
		}
	}

	public void setMaxRetries(int count) {
		this.maxRetries = count;
	}

	@Override
	public boolean retryRequest(IOException exception, int attempts,
			HttpContext context) {
		boolean retry = true;

		Boolean sent = (Boolean) context
				.getAttribute(ExecutionContext.HTTP_REQ_SENT);
		boolean sent2 = (sent != null && sent.booleanValue());

		// With maxRetries 2, attempts 1 and 2 may retry and attempt 3 stops, giving at most three
		// tries.
		if (attempts > this.maxRetries) {
			// 重试超过最大次数就不重试了
			retry = false;
		} else if (this.unrecoverableExceptions.contains(exception.getClass())) {
			// 指定的异常不重试
			retry = false;
		} else if (this.retriableExceptions.contains(exception.getClass())) {
			// 网络异常重试
			retry = true;
		} else if (!sent2) {
			// 请求未发出就可以重试
			retry = true;
		} else {
			// 某些异常可以重试
			retry = true;
		}

		// A missing current request or a POST ends retries whatever the exception was.
		if (retry) {
			HttpUriRequest currentReq = (HttpUriRequest) context
					.getAttribute(ExecutionContext.HTTP_REQUEST);
			if (currentReq == null) {
				retry = false;
			} else {
				String requestType = currentReq.getMethod();

				// 读写操作重试需要谨慎
				if ("POST".equals(requestType)) {
					retry = false;
				}
			}
		}

		// Sleeps on the calling thread, which for SyncRequest is the caller's own thread.
		if (retry)
			SystemClock.sleep(1000L);
		else {
			exception.printStackTrace();
		}

		return retry;
	}

}
