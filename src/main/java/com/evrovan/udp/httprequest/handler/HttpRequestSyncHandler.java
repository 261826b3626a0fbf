/*
 * Runs a request on the calling thread with the same retry loop as the async handler, but calls
 * the callback directly inside execute. It calls onResponse once for a response, for a null
 * response or entity, or, after retries run out or are refused, with the last exception code and
 * message.
 */
package com.evrovan.udp.httprequest.handler;

import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpRequestSyncHandler 
{
	private static final String UTF8 = "utf-8";
	private int mExecuteCount;
	private boolean mReSend;
	private int mExceptionCode;
	private String mException;

	private HttpResponse mResponse;
	private HttpEntity mEntity;
	
	private AbstractHttpClient mClient = null;
	private HttpContext mContext = null;
	private HttpRequestCallback mCallback = null;
	private HttpRequestBase mRequest = null;
	private int mMethod = 0;
	private HttpRequestResendHandler mReSendHandler;

	public HttpRequestSyncHandler(AbstractHttpClient httpClient,HttpContext httpContext,HttpRequestCallback httpCallback,HttpRequestBase httpRequest,int method) 
	{
		mClient = httpClient;
		mContext = httpContext;
		mRequest = httpRequest;
		mMethod = method;
		mCallback = httpCallback;
		mReSendHandler = new HttpRequestResendHandler();;
	}
	
	public void execute(){
		
		mReSend = true;
		while(mReSend)
		{	
			// Compared by the resend handler against its limit, allowing up to six attempts.
			mExecuteCount++;
			
			try 
			{
				mResponse = mClient.execute(mRequest,mContext);
				// A null response or entity is reported at once and not retried, because the
				// return below exits the loop.
				if(mResponse == null)
				{	
					mCallback.onResponse(-3, null);
				}else{
					
					mEntity = mResponse.getEntity();
					if(mEntity == null)
					{
						mCallback.onResponse(-4, null);
					}else{
						
						int code = mResponse.getStatusLine().getStatusCode();
						String content = EntityUtils.toString(mEntity, UTF8);
						mCallback.onResponse(code, content);
						mReSend = false;	
					}
				}
				// Reached on every non-exception path, so the callback after the loop runs only
				// when retries are exhausted or refused.
				return;
				
			}catch (ConnectTimeoutException e){
			     	// The retry is decided before the code and message are stored, so the values
			     	// from the last failed attempt are the ones reported.
			     	mReSend = mReSendHandler.retryRequest(e, mExecuteCount, mContext);
					e.printStackTrace();
					mExceptionCode = -15;
					mException = "";
			}catch (ClientProtocolException e){
					mReSend = mReSendHandler.retryRequest(e, mExecuteCount, mContext);
					e.printStackTrace();
					mExceptionCode = -14;
					mException = "";;
			}catch (IOException e){
					mReSend = mReSendHandler.retryRequest(e, mExecuteCount, mContext);
					e.printStackTrace();
					mExceptionCode = -13;
					mException = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
			}
         }
			// Runs only after the loop ends through a refused retry.
			mCallback.onResponse(mExceptionCode, mException);
	}
}
