package com.dramelix.report;

import com.dramelix.util.Logger2;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpSender
{
	private HttpClient httpClient;
	private HttpResponse httpResponse;
	private static final int CONNEXT_ERROR = 38;
	private static final int TIMEOUT_ERROR = 33;
	private int errorCode = -1;
	private HttpPost httpRequest;

	 public HttpSender() {}

	public HttpResponse executeKpi()
	{
		RequestConfig config = RequestConfig.getInstance();
		httpClient = new DefaultHttpClient(config.createHttpParams());
		try
		{
			config.fillKpiEntity(httpRequest);
			httpResponse = httpClient.execute(httpRequest);
		}catch (UnknownHostException e1) {
			e1.printStackTrace();
			errorCode = CONNEXT_ERROR;
			httpResponse = null;
		}catch (HttpHostConnectException e1) {
			e1.printStackTrace();
			errorCode = CONNEXT_ERROR;
			httpResponse = null;
		}catch (SocketTimeoutException e) {
		    e.printStackTrace();
		    errorCode = TIMEOUT_ERROR;
		    httpResponse = null;
		}catch (ConnectTimeoutException e) {
		    e.printStackTrace();
		    errorCode = TIMEOUT_ERROR;
			httpResponse = null;
		}catch (IllegalStateException e) {
			e.printStackTrace();
			httpResponse = null;
		}catch (ClientProtocolException e) {
			e.printStackTrace();
			httpResponse = null;
		}catch (AbstractMethodError e){
			e.printStackTrace();
			httpResponse = null;
		}catch (IOException e) {
			e.printStackTrace();
			httpResponse = null;
		}catch (NullPointerException e) {
			e.printStackTrace();
			httpResponse = null;
		}catch (Exception  e) {
			e.printStackTrace();
			httpResponse = null;
		}
		return httpResponse;
	}

	public HttpResponse executeAlive()
	{
		RequestConfig config = RequestConfig.getInstance();
		httpClient = new DefaultHttpClient(config.createHttpParams());
		try
		{
			config.fillAliveEntity(httpRequest);
			httpResponse = httpClient.execute(httpRequest);
		}catch (UnknownHostException e1) {
			e1.printStackTrace();
			errorCode = CONNEXT_ERROR;
			httpResponse = null;
		}catch (HttpHostConnectException e1) {
			e1.printStackTrace();
			errorCode = CONNEXT_ERROR;
			httpResponse = null;
		}catch (SocketTimeoutException e) {
		    e.printStackTrace();
		    errorCode = TIMEOUT_ERROR;
		    httpResponse = null;
		}catch (ConnectTimeoutException e) {
		    e.printStackTrace();
		    errorCode = TIMEOUT_ERROR;
			httpResponse = null;
		}catch (IllegalStateException e) {
			e.printStackTrace();
			httpResponse = null;
		}catch (ClientProtocolException e) {
			e.printStackTrace();
			httpResponse = null;
		}catch (AbstractMethodError e){
			e.printStackTrace();
			httpResponse = null;
		}catch (IOException e) {
			e.printStackTrace();
			httpResponse = null;
		}catch (NullPointerException e) {
			e.printStackTrace();
			httpResponse = null;
		}catch (Exception e) {
			e.printStackTrace();
			httpResponse = null;
		}
		return httpResponse;
	}

	public int sendAlive(String url){
		Logger2.error("HttpWorker", "sendAlive");
		prepareRequest(url);
		executeAlive();
		 httpRequest.abort();
		return getStatusCode();
	}

	public int sendKpi(String url){
		Logger2.error("HttpWorker", "sendKpi");
		prepareRequest(url);
		executeKpi();
		httpRequest.abort();
		return getStatusCode();
	}

	public int getStatusCode() {
		int statusCode = -1;
		if (errorCode != -1) {
			statusCode = errorCode;
		}
		if (httpResponse != null) {
			statusCode = httpResponse.getStatusLine().getStatusCode();
		}

		return statusCode;
	}

	private void prepareRequest(String strUri) {
		if(httpRequest==null){
			httpRequest = new HttpPost();
		}
		URI uri = null;
		try {
			uri = new URI(stripWhitespace(strUri));
			if (httpRequest.isAborted()) {
				httpRequest = new HttpPost();
			}
			httpRequest.setURI(uri);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
	}

	private String stripWhitespace(String str)
	{
		return str.replace(" ", "").replace("\n", "*").replace("\t", "");
	}
}
