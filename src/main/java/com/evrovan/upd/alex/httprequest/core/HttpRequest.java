/*
 * Builds a dedicated Apache HttpClient for each HttpRequest object and sends one GET or POST
 * through it, either on the calling thread or on a shared background pool. The constructor
 * normalises the URL, substitutes a callback when none is given, and creates the client, headers
 * and parameter maps. The setters then adjust retries, timeout, listener, headers and parameters,
 * so execute() must come last because it reads all of them. execute() chooses the HTTP method from
 * the method code, applies the headers that have values, and hands the request to SyncRequest when
 * async is non-zero or to RequestTask on the executor when it is zero.
 */
package com.evrovan.upd.alex.httprequest.core;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

import com.evrovan.passportsdk.http.RequestLogger;
import com.evrovan.upd.alex.httprequest.params.Headers;
import com.evrovan.upd.alex.httprequest.params.RequestParams;
import com.evrovan.upd.alex.httprequest.task.RequestTask;
import com.evrovan.upd.alex.httprequest.task.RetryHandler;
import com.evrovan.upd.alex.httprequest.task.SyncRequest;

public class HttpRequest {

	/**
	 * Names pool threads "HttpRequest #1", "HttpRequest #2" and so on, using one counter shared by
	 * all instances, and runs them one step below normal priority.
	 */
	private final static ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadCounter = new AtomicInteger(1);

		@Override
		public Thread newThread(final Runnable r) {
			final Thread thread = new Thread(r, "HttpRequest #"
					+ threadCounter.getAndIncrement());
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	};

	/**
	 * Static, so every HttpRequest in the process shares these three threads; a fourth request
	 * that arrives while all three are busy waits in the pool's queue.
	 */
	private final static Executor executor = Executors.newFixedThreadPool(3,
			threadFactory);
	/**
	 * Charset that buildEntity uses to encode form parameters.
	 */
	private static String charset = "UTF-8";

	private AbstractHttpClient client;
	private HttpContext context;
	private Headers headers;
	/**
	 * In milliseconds. initClient reads these three fields during construction, so after that only
	 * setTimeout changes the timeout that is in effect.
	 */
	private int timeout = 10 * 1000;
	private int maxConnections = 5; // 最大连接数
	private int bufferSize = 1024 * 8;

	private RequestParams urlParams;
	private RequestParams postParams;

	private int method; // 请求方法 get post
	/**
	 * Only compared with zero in execute(): zero queues a RequestTask, and any other value runs
	 * SyncRequest on the caller's thread.
	 */
	private int async; // 同步或异步请求,0表示outputThread,(1 或者 1+指定线程名称为同步)

	private HttpRequestCallback callback;
	private RetryHandler retryHandler;

	private String url;
	private RequestTask task;
	private SyncRequest syncTask;

	private RequestLogger listener;

	public HttpRequest(int async, int method, String url,
			HttpRequestCallback callback) {
		this.method = method;
		this.async = async;
		this.url = url;

		if (!this.url.startsWith("http")) {
			this.url = "http://" + this.url;
		}

		// A null callback is swapped for a no-op HttpRequestCallbackImpl, so the request tasks
		// always have a callback to call.
		if (callback == null) {
			this.callback = new HttpRequestCallbackImpl();
		} else {
			this.callback = callback;
		}

		// Creates the headers and parameter maps that the setters write into, so every setter
		// called after construction finds them in place.
		initClient();
	}

	/**
	 * Copies each header that has a value onto the request; a null or empty value is skipped
	 * rather than sent as a blank header.
	 */
	private void applyHeaders(HttpRequestBase request) {
		for (String header : headers.getAll().keySet()) {
			String value = headers.getAll().get(header);
			if (value == null || value.equals("")) {
				continue;
			}
			request.addHeader(header, value);
		}
	}

	/**
	 * 初始化一些client参数
	 */
	private void initClient() {
		headers = new Headers();
		urlParams = new RequestParams();
		postParams = new RequestParams();

		HttpParams httpParams = new BasicHttpParams();

		// The same timeout limits waiting for a pooled connection, opening a connection and each
		// socket read.
		ConnManagerParams.setTimeout(httpParams, timeout);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
				new ConnPerRouteBean(maxConnections));
		// Caps connections at maxConnections (5) per host and 10 in total.
		ConnManagerParams.setMaxTotalConnections(httpParams, 10);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams, bufferSize);

		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// If the https scheme cannot be registered, the error is printed and the client is still
		// built with only the http scheme.
		try {
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A thread-safe manager, because the client can be driven from a pool thread rather than
		// the thread that built it.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams,
				schemeRegistry);

		// setRetryCount changes this handler's limit.
		this.retryHandler = new RetryHandler();
		client = new DefaultHttpClient(cm, httpParams);
		client.setHttpRequestRetryHandler(retryHandler);
		// A synchronized context that every attempt of this request shares; the retry handler
		// reads the sent flag and the current request from it.
		context = new SyncBasicHttpContext(new BasicHttpContext());

		setDefaultHeaders();
	}

	/**
	 * 设置默认的heade acccept 设置成<code>utf-8</code> user-agent 设置成<code>com.evrovan.upd.sdk</code>
	 */
	private void setDefaultHeaders() {
		headers.put("accept-charset", "utf-8");
		headers.put("user-agent", "com.evrovan.upd.sdk");
	}

	public HttpRequest setRetryCount(int count) {
		this.retryHandler.setMaxRetries(count);
		return this;
	}

	/**
	 * The client is built in the constructor, so a later timeout is put straight into its params.
	 */
	public HttpRequest setTimeout(int timeout) {
		this.timeout = timeout;
		HttpParams httpParams = client.getParams();
		ConnManagerParams.setTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		return this;
	}

	public HttpRequest setListener(RequestLogger listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Returns the params' own entity when they have one; otherwise form-encodes every pair in
	 * charset, so {a=1, b=x y} becomes "a=1&b=x+y" in map order. Returns null only if charset is
	 * unsupported.
	 */
	public HttpEntity buildEntity(RequestParams params) {
		HttpEntity entity = null;

		if (params.hasEntity()) {
			entity = params.getEntity();
		} else {
			List<NameValuePair> list = new ArrayList<NameValuePair>();

			for (String key : params.getParams().keySet()) {
				list.add(new BasicNameValuePair(key, params.getParams().get(key)));
			}

			try {
				entity = new UrlEncodedFormEntity(list, HttpRequest.charset);
			} catch (UnsupportedEncodingException e) {
				// 在SDK中的参数是不可能出错的
				e.printStackTrace();
			}
		}

		return entity;

	}

	public void execute() {
		HttpEntity entity;

		// Method codes: 10 is a GET with the listener, 11 is a POST, 12 is a GET that never passes
		// the listener to the task; any other code sends nothing.
		switch (this.method) {
		case 10: {
			// Stores the URL with urlParams appended, and that is the URL the listener records.
			this.url = urlParams.buildUrl(this.url);
			if (this.listener != null) {
				this.listener.setUrl(this.url);
			}

			HttpGet get = new HttpGet("" + this.url);
			applyHeaders(get);

			if (this.async != 0) {
				this.syncTask = new SyncRequest(client, context, callback, get,
						this.method);
				this.syncTask.execute();
			} else {
				this.task = new RequestTask(client, context, callback, get,
						this.method);
				this.task.setListener(this.listener).executeOnExecutor(executor, get);
			}

			break;
		}
		case 11: {
			this.url = postParams.buildUrl(this.url);
			if (this.listener != null) {
				this.listener.setUrl(this.url);
			}

			HttpPost post = new HttpPost("" + this.url);
			applyHeaders(post);

			// The form body is built from urlParams, the map that setParams fills, while
			// postParams only contributes to the URL.
			entity = buildEntity(urlParams);

			buildEntity(urlParams);

			post.setEntity(entity);

			if (this.async != 0) {
				this.syncTask = new SyncRequest(client, context, callback, post,
						this.method);
				this.syncTask.execute();
			} else {
				this.task = new RequestTask(client, context, callback, post,
						this.method);
				this.task.setListener(this.listener)
						.executeOnExecutor(executor, post);
			}
			break;
		}
		case 12: {
			this.url = this.urlParams.buildUrl(this.url);
			HttpGet get = new HttpGet("" + this.url);
			applyHeaders(get);

			if (this.async != 0) {
				this.syncTask = new SyncRequest(client, context, callback, get,
						this.method);
				this.syncTask.execute();
			} else {
				this.task = new RequestTask(client, context, callback, get,
						this.method);
				this.task.executeOnExecutor(executor, get);
			}
			break;
		}
		}
	}

	/**
	 * Merged into the headers created in initClient, which already hold the two defaults; must be
	 * called before execute().
	 */
	public void setHeaders(HashMap<String, String> headers) {
		this.headers.putAll(headers);
	}

	/**
	 * For a GET these parameters end up in the query string; for a POST they end up in the form
	 * body.
	 */
	public void setParams(HashMap<String, String> params) {
		urlParams.putAll(params);
	}

}
