/*
 * Wraps Apache HttpClient to POST form parameters to a URL chosen beforehand. setUrl cleans the
 * string and stores the URI on the post and get request objects this helper reuses. execute then
 * builds a fresh DefaultHttpClient from the shared RequestConfig's connection parameters, adds its
 * headers and form body to the post, and returns the response, or null on a protocol or I/O error.
 * setUrl has to be called before execute.
 */
package com.dramelix.network;

import android.content.Context;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestHelper {
	
	private Context context;
	private HttpClient client;
	private HttpPost post;
	private HttpGet get;
	private HttpResponse response;
	private boolean aborted = false;
	private int lastStatus = -1;
	private int retryCount;
	private static boolean initialized = false;
	
	private Set cookies;
	
	public HttpRequestHelper(Context ctx){
		this.context = ctx;
		this.retryCount = 0;
		cookies = new HashSet();
		post = new HttpPost();
		get = new HttpGet();
	}
	
	public HttpResponse execute(List<NameValuePair> requestParams){
			// A new client is built on each call so that it picks up the proxy settings
			// buildHttpParams recomputes from the currently active network.
			client = new DefaultHttpClient(RequestConfig.getInstance(
					context).buildHttpParams());
			RequestConfig.getInstance(context).applyHeaders(post,
					requestParams);
			try {
				response = client.execute(post);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				response = null;
			} catch (IOException e) {
				e.printStackTrace();
				response = null;
			} 
			return response;
	}
	
	/**
	 * 设置url
	 */
	public void setUrl(String urlString) {
		URI uri;
		try {
			// Spaces and tabs are dropped and newlines become '*', so "a b\n" becomes "ab*" before
			// parsing. A malformed string only prints the exception and keeps the previous URI.
			urlString = urlString.replace(" ", "").replace("\n", "*").replace(
					"\t", "");
			uri = new URI(urlString);
			// An aborted request object is replaced before its URI is set, so later calls don't
			// use an aborted request.
			if (post.isAborted()) {
				post = new HttpPost();
			}

			if (get.isAborted()) {
				get = new HttpGet();
			}

			post.setURI(uri);
			get.setURI(uri);

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

	}

}
