/*
 * Builds and sends one HTTP request through Apache HttpClient, either on the calling thread or on
 * a shared three-thread pool. The constructor normalizes the URL and creates a private client,
 * connection manager and context. Callers then add headers and parameters, and finally call
 * execute. execute packs text parameters into the URL, copies non-empty headers onto the request,
 * builds a body for POST, and hands the request, client, context and callback to
 * HttpRequestSyncHandler or HttpRequestAsyncHandler, which report back through the callback. For
 * POST, mOtherParams go into the query string and mContentParams into the body; for GET and
 * download, mContentParams go into the query string.
 */
package com.evrovan.udp.httprequest.core;

import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.httprequest.handler.HttpRequestAsyncHandler;
import com.evrovan.udp.httprequest.handler.HttpRequestResendHandler;
import com.evrovan.udp.httprequest.handler.HttpRequestSyncHandler;
import com.evrovan.udp.httprequest.params.HttpRequestContentParams;
import com.evrovan.udp.httprequest.params.HttpRequestHeaderParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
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
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class HttpRequest 
{
	/**
	 * Used in milliseconds for the pool-wait, connect and socket-read timeouts, so each of them is
	 * 10000 ms.
	 */
	private int timeOut = 10 *1000;
	/**
	 * Per-route connection cap; the total cap of 10 is set separately in inits.
	 */
	private int routeCount = 5;
	private int socketBuffer = 8 * 1024;
	
	/**
	 * mContentParams is the body for POST and the query string for GET and download; mOtherParams
	 * is packed into the URL only for POST.
	 */
	private HttpRequestContentParams mContentParams,mOtherParams;
	private HttpRequestHeaderParams mHeaderParams;
	private HttpRequestCallback mCallback;
	private HttpEntity mEntity;
	
	private int mRequestMethod,mRequestMode;
	private String mUrl;
	
	private AbstractHttpClient mHttpClient;
	private HttpContext mHttpClientContext;
	private static final int threadCount = 3;
	
	private HttpRequestAsyncHandler mAsyncHandler;
	private HttpRequestSyncHandler mSyncHandler;
	
	private static String ENCODING = "UTF-8";
	/**
	 * Names pool threads "HttpRequest #1", "HttpRequest #2" and so on, at priority NORM_PRIORITY -
	 * 1, which is 4.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
	    private final AtomicInteger mCount = new AtomicInteger(1);

	    public Thread newThread(Runnable r) {
	        Thread t = new Thread(r, "HttpRequest #" + mCount.getAndIncrement());
	        t.setPriority(Thread.NORM_PRIORITY - 1);
	        return t;
	    }
	};
	/**
	 * Static, so the three threads are shared by every HttpRequest instance; a fourth concurrent
	 * async request waits in the pool's queue until a thread frees up.
	 */
	private static final Executor executor = Executors.newFixedThreadPool(threadCount,sThreadFactory);
	
	
	public HttpRequestContentParams getmContentParams() 
	{
		return mContentParams;
	}

	public HttpRequestContentParams getOtherParams()
	{
		return mOtherParams;
	}
	
	public HttpRequestHeaderParams getmHeaderParams() 
	{
		return mHeaderParams;
	}
	
	public HttpRequest(int requestMode,int requestMethod,String url,HttpRequestCallback callback){
		mRequestMethod = requestMethod;
		mRequestMode = requestMode;
		
		mUrl = url;
		if(!mUrl.startsWith("http")){
			mUrl = "http://" + mUrl;
		}
		// A null callback is replaced so the handlers can call onResponse without null checks.
		if(callback == null){
			mCallback = new HttpRequestCallbackImpl();
		}else{
			mCallback = callback;
		}

		inits();
	}
	
	/**
	 * Each instance gets its own connection manager and client, so pooled connections are not
	 * shared between HttpRequest objects. The synchronized context keeps the attributes the client
	 * sets during execution, which the resend handler reads.
	 */
	private void inits(){
		mHeaderParams = new HttpRequestHeaderParams();
		mContentParams = new HttpRequestContentParams();
		mOtherParams = new HttpRequestContentParams();

		BasicHttpParams params = new BasicHttpParams();
		ConnManagerParams.setTimeout(params, timeOut);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(routeCount));
		ConnManagerParams.setMaxTotalConnections(params, 10);
		HttpConnectionParams.setSoTimeout(params, timeOut);
		HttpConnectionParams.setConnectionTimeout(params, timeOut);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setSocketBufferSize(params, socketBuffer);
		HttpProtocolParams.setVersion(params,HttpVersion.HTTP_1_1);

		SchemeRegistry schemeReg = new SchemeRegistry();
		schemeReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(params, schemeReg);
		mHttpClient = new DefaultHttpClient(connManager, params);
		// The client consults this handler for its own retries; the sync and async handlers also
		// create their own instances and loop on top of that.
		mHttpClient.setHttpRequestRetryHandler(new HttpRequestResendHandler());
		mHttpClientContext = new SyncBasicHttpContext(new BasicHttpContext());
		addDefaultHeaders();
	}
	
	/**
	 * The empty user-agent value is skipped by addHeaders, so no user-agent header is sent unless
	 * a caller sets a non-empty one.
	 */
	private void addDefaultHeaders(){
		mHeaderParams.addHeaderParams("accept-charset","utf-8");
		mHeaderParams.addHeaderParams("user-agent","");
	}
	
	private void addHeaders(HttpRequestBase httpRequest){
		Set<String> keyList = mHeaderParams.getmParams().keySet();
		Iterator<String> itr = keyList.iterator();
		while(itr.hasNext()){
			String key = itr.next();
			String value = mHeaderParams.getmParams().get(key);
			// Null and empty values are dropped, so an entry can stay in the map yet be left off
			// the request.
			if((value != null) && !value.equals("")){
				httpRequest.addHeader(key, value);
			}
		}
	}

	public void addHeader(String key, String value){
		mHeaderParams.addHeaderParams(key,value);
	}
	public void setHeaders(HashMap<String,String> map){
		mHeaderParams.setmParams(map);
	}
	
	
	public void setOtherParams(HashMap<String,String> map){
		mOtherParams.setMap(map);
	}
	public void addOtherParamsText(String key,String value){
		mOtherParams.addTextParams(key, value);
	}
	public void addOtherParamsFile(String key,File file){
		mOtherParams.addFileParams(key, file);
	}
	public void setParams(HashMap<String,String> map){
		mContentParams.setMap(map);
	}
	public void addParamsText(String key,String value){
		mContentParams.addTextParams(key, value);
	}
	public void addParamsFile(String key,File file){
		mContentParams.addFileParams(key, file);
	}
	
	/**
	 * In sync mode the callback has already fired when this returns; in async mode it fires later.
	 * An unknown method code sends nothing and never calls the callback.
	 */
	public void execute(){
		switch(mRequestMethod){
			// GET
			case HttpRequestConstants.HTTP_GET:
				// mUrl is overwritten with the packed URL, so the query string becomes part of the
				// stored URL.
				mUrl = mContentParams.packTextParams(mUrl);
				HttpGet mGet = new HttpGet(""+mUrl);
				addHeaders(mGet);
				// HTTP_ASYNC runs on the shared executor
				if(mRequestMode == HttpRequestConstants.HTTP_ASYNC){
					mAsyncHandler = new HttpRequestAsyncHandler(mHttpClient, mHttpClientContext,mCallback,mGet,mRequestMethod);
					mAsyncHandler.executeOnExecutor(executor,mGet);
				}else{
					mSyncHandler = new HttpRequestSyncHandler(mHttpClient, mHttpClientContext, mCallback,mGet,mRequestMethod);
					mSyncHandler.execute();
				}
				break;
			// POST
			case HttpRequestConstants.HTTP_POST:
				// POST keeps query parameters and body parameters apart: mOtherParams go into the
				// URL, and mContentParams go into the entity built next.
				mUrl = mOtherParams.packTextParams(mUrl);
				HttpPost mPost = new HttpPost(mUrl+"");
				addHeaders(mPost);
				// Must run before setEntity, since it fills mEntity as a side effect rather than
				// returning it.
				parseParamsToEntity(mContentParams);
				mPost.setEntity(mEntity);
				if(mRequestMode == HttpRequestConstants.HTTP_ASYNC){
					mAsyncHandler = new HttpRequestAsyncHandler(mHttpClient,mHttpClientContext, mCallback,mPost,mRequestMethod);
					mAsyncHandler.executeOnExecutor(executor, mPost);
				}else{
					mSyncHandler = new HttpRequestSyncHandler(mHttpClient,mHttpClientContext, mCallback,mPost,mRequestMethod);
					mSyncHandler.execute();
				}
				break;
			// download
			case HttpRequestConstants.HTTP_DOWNLOAD:
				// Built the same way as GET; only the method code passed to the handler differs.
				mUrl = mContentParams.packTextParams(mUrl);
				HttpGet mDownload = new HttpGet(""+mUrl);
				addHeaders(mDownload);
				if(mRequestMode == HttpRequestConstants.HTTP_ASYNC){
					mAsyncHandler = new HttpRequestAsyncHandler(mHttpClient, mHttpClientContext,mCallback,mDownload,mRequestMethod);
					mAsyncHandler.executeOnExecutor(executor,mDownload);
				}else{
					mSyncHandler = new HttpRequestSyncHandler(mHttpClient, mHttpClientContext, mCallback,mDownload,mRequestMethod);
					mSyncHandler.execute();
				}
				break;
			default:break;
		}
	}
	
	/**
	 * Chooses the body type by content. With no files, it builds a UTF-8 url-encoded form of the
	 * text map, e.g. {a=1, b=x y} becomes a=1&b=x+y in the map's iteration order. With any file,
	 * it uses the multipart entity from the params object.
	 */
	public void parseParamsToEntity(HttpRequestContentParams jps){
		if(!jps.hasFile()){
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			Set<String> keyList = jps.getMap().keySet();
			Iterator<String> itr = keyList.iterator();
			while(itr.hasNext()){
				String key = itr.next();
				pairs.add(new BasicNameValuePair(key, jps.getMap().get(key)));
			}
			try {
				mEntity = new UrlEncodedFormEntity(pairs, ENCODING);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			mEntity = jps.getMultipartEntity();
		}
	}
}
