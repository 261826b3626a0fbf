/*
 * Runs one Apache HttpClient request as a task, retrying after failures while the resend handler
 * agrees, and hands a result code plus text to the callback. doInBackground does the network work
 * and leaves its outcome only in fields (code, body, error message). onPostExecute then reads
 * those fields, so they are the state the two steps share. A code of -3 or -4 marks a missing
 * response or entity, -13 to -15 a caught exception, and a positive code is the HTTP status.
 */
package com.evrovan.upd.alex.httprequest.handler;

import android.util.Log;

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
	private AbstractHttpClient mClient = null;
	private HttpContext mContext = null;
	private HttpRequestBase mRequest = null;
	private HttpRequestCallback mCallback = null;
	private int mMethod = 0;
	// 网络返回的结果
	private HttpResponse mResponse;
	private HttpEntity mEntity;
	private String mContent;
	/**
	 * Stays 0 only if no pass ever set it; otherwise the last value written wins, so after retries
	 * run out it holds the code of the final exception.
	 */
	private int mCode;
	private String mException;
	// 重请求次数
	private boolean mReSend;
	private int mExecuteCount;
	private HttpRequestResendHandler mResendHandler;
	private static final String UTF8="utf-8";
	
	public HttpRequestAsyncHandler(AbstractHttpClient client, HttpContext context, HttpRequestCallback callback, HttpRequestBase request, int method) {
		this.mClient = client;
		this.mContext = context;
		this.mRequest = request;
		this.mMethod = method;
		this.mCallback = callback;
		this.mResendHandler = new HttpRequestResendHandler();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// 开始标识
		mReSend = true;
		Log.v("TAG","httprequest-url--"+mRequest.getURI().toString());
		// Left by return once a response is read or found empty, or when the resend handler
		// answers false after an exception.
		while (mReSend) {
			try {
				// 重发次数
				mExecuteCount++;
				mResponse = mClient.execute(mRequest, mContext);
				if (mResponse == null) {
					mCode = -3;
					return 0;
				}
				mEntity = mResponse.getEntity();
				if (mEntity == null) {
					mCode = -4;
					return 0;
				}
				mCode = mResponse.getStatusLine().getStatusCode();
				mContent = EntityUtils.toString(mEntity, UTF8);
				mReSend = false;
				return 0;
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				mReSend = mResendHandler.retryRequest(e, mExecuteCount, mContext);
				mCode = -15;
				mException = "服务器请求超时";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mReSend = mResendHandler.retryRequest(e, mExecuteCount, mContext);
				mCode = -14;
				mException = "客户端协议异常";
			} catch (IOException e) {
				e.printStackTrace();
				mReSend = mResendHandler.retryRequest(e, mExecuteCount, mContext);
				mCode = -13;
				mException = "请求错误";
			} 
		}
		// 结束标识
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Example: status 200 sends the UTF-8 body, -15 sends its timeout message, -3 sends null.
		if (mCode <= 0) {
			if (mCode <= -10) {
				mCallback.onResponse(mCode, mException);
			} else {
				mCallback.onResponse(mCode, null);
			}
		} else {
			mCallback.onResponse(mCode, mContent);
		}
		super.onPostExecute(result);
	}
	
}
