/*
 * Decides whether a failed request may be sent again and, if so, sleeps one second before
 * returning. It serves both as the client's retry handler and as the retry policy called from the
 * sync and async loops.
 */
package com.evrovan.udp.httprequest.handler;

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


public class HttpRequestResendHandler implements HttpRequestRetryHandler{

	private int mMaxCount = 5;
	
	/**
	 * Matched by exact class, so subclasses are not covered: a ConnectTimeoutException is not
	 * treated as a blacklisted InterruptedIOException.
	 */
	private HashSet<Class> mWhiteList;
	private HashSet<Class> mBlackList;
	private static final int SLEEP_TIME = 1000;
	public HttpRequestResendHandler(){
		mWhiteList = new HashSet<Class>();
		mBlackList = new HashSet<Class>();
		mWhiteList.add(NoHttpResponseException.class);
		mWhiteList.add(UnknownHostException.class);
		mWhiteList.add(SocketException.class);	
		
		mBlackList.add(InterruptedIOException.class);
		mBlackList.add(SSLHandshakeException.class);
	}
	
	@Override
	public boolean retryRequest(IOException exception, int currentCount,
			HttpContext context) {
		Boolean brequestSent = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
		boolean requestSent = (brequestSent != null && brequestSent);
		// The result starts as true, and only the count limit, the blacklist or the method check
		// below can turn it false; the whitelist and not-sent branches leave it true.
		boolean shouldResend = true;
		
		// With a limit of 5, counts 1 to 5 can still retry and count 6 stops.
		if(currentCount > mMaxCount){
			shouldResend = false;
		}
		else if(mBlackList.contains(exception.getClass())){
			shouldResend = false;
		}
		else if(mWhiteList.contains(exception.getClass())){
			shouldResend = true;
		}
		else if(!requestSent){
			shouldResend = true;
		}
		if(shouldResend){
			// POST requests are never resent
			HttpUriRequest currentReq = (HttpUriRequest)context.getAttribute(ExecutionContext.HTTP_REQUEST);

			// A missing request attribute also refuses the resend, not only POST.
			if(currentReq != null && (!"POST".equals(currentReq.getMethod()))){
				shouldResend = true;
			}
			else{
				shouldResend = false;
			}
		}
		if(shouldResend){
			// Blocks the calling thread, which in sync mode is the caller's own thread.
			SystemClock.sleep(SLEEP_TIME);
		}else{
			exception.printStackTrace();
		}
		return shouldResend;
	}
}
