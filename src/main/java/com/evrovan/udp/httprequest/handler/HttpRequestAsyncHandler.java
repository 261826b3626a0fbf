/*
 * Runs one request as a background task, retrying failed attempts as HttpRequestResendHandler
 * allows, then reports a single result to the callback. doInBackground records a status code,
 * body, or error code and message in fields. onPostExecute reads those fields to choose what to
 * pass to onResponse.
 */
package com.evrovan.udp.httprequest.handler;

import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;
import com.evrovan.upd.alex.os.task.SogouAsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpRequestAsyncHandler extends SogouAsyncTask<Object, Object, Object> {
	private static final String UTF8 = "utf-8";
	private int mCode;
	private int mExecuteCount;
	private String mException;
	private boolean mReSend;
	private String mContent;

	private HttpResponse mResponse;
	private HttpEntity mEntity;

	private AbstractHttpClient mClient = null;
	private HttpContext mContext = null;
	private HttpRequestCallback mCallback = null;
	private HttpRequestBase mRequest = null;
	private int mMethod = 0;
    private HttpRequestResendHandler mResendHandler;

	public HttpRequestAsyncHandler(AbstractHttpClient httpClient,HttpContext httpContext,HttpRequestCallback httpCallback,HttpRequestBase httpRequest,int method) {
		super();
		mClient = httpClient;
		mContext = httpContext;
		mRequest = httpRequest;
		mMethod = method;
		mCallback = httpCallback;
		mResendHandler = new HttpRequestResendHandler();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Codes are an HTTP status on success, -3 for no response, -4 for no entity, -15 for a connect
	 * timeout, -14 for a protocol error and -13 for any other I/O error. A null response or entity
	 * ends the loop at once without a retry.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		mReSend = true;
		while(mReSend){
			// This running count is what the resend handler compares with its limit of 5, so at
			// most six attempts are made.
			mExecuteCount++;
			 // The narrower catches below must stay ahead of IOException, which both
			 // ConnectTimeoutException and ClientProtocolException extend.
			 try 
			 {
				mResponse = mClient.execute(mRequest,mContext);
				
				if(mResponse == null)
				{	
					mCode = -3;
					return 0;
				}
				mEntity = mResponse.getEntity();
				if(mEntity == null)
				{
					mCode = -4;
					return 0;
				}
				mCode = mResponse.getStatusLine().getStatusCode();
				mContent = EntityUtils.toString(mEntity, UTF8);
				mReSend = false;
				return 0;
			}
			 catch (ConnectTimeoutException e)
			 {
				 e.printStackTrace();
				 mReSend = mResendHandler.retryRequest(e, mExecuteCount, mContext);
				 mCode = -15;
				 mException = "\u670d\u52a1\u5668\u8bf7\u6c42\u8d85\u65f6";
			 }
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				mReSend = mResendHandler.retryRequest(e, mExecuteCount, mContext);
				mCode = -14;
				mException = "";
			}
			 catch (IOException e)
			{
				 e.printStackTrace();
				 mReSend = mResendHandler.retryRequest(e, mExecuteCount, mContext);
				 mCode = -13;
				 mException = "";
			}
		 }
		return null;
	}
	@Override
	protected void onPostExecute(Object result) {
		
		// Any positive value is an HTTP status, so the body is passed even for error statuses such
		// as 404 or 500.
		if(mCode > 0)
		{
			mCallback.onResponse(mCode, mContent);
		}else if(mCode <= -10 )
		{
			// codes of -10 and below come from exceptions and carry a message
			mCallback.onResponse(mCode, mException);
		}else{
			// -3 and -4 land here, with a null second argument.
			mCallback.onResponse(mCode, null);
		}
		super.onPostExecute(result);
	}
	
	
}
