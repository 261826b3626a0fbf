/*
 * Performs the same retrying Apache HttpClient request as the asynchronous handler but on the
 * calling thread, reporting straight to the callback. Each loop pass counts an attempt and
 * executes the request. A missing response or entity is reported as -3 or -4 and ends the call,
 * and a full response sends its status and UTF-8 body. Exceptions record a negative code and
 * message and ask the resend handler whether to try again; once it declines, the last recorded
 * failure is reported.
 */
package com.evrovan.upd.alex.httprequest.handler;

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

public class HttpRequestSyncHandler {
	private AbstractHttpClient mClient = null;
	private HttpContext mContext = null;
	private HttpRequestBase mRequest = null;
	private HttpRequestCallback mCallback = null;
	private int mMethod = 0;
	// 网络返回的结果
	private HttpResponse mResponse;
	private HttpEntity mEntity;
	private int mExceptionCode;
	private String mException;
	// 重请求次数
	private boolean mReSend;
	private int mExecuteCount;
	private HttpRequestResendHandler mReSendHandler;
	private static final String UTF8="utf-8";
	
	public HttpRequestSyncHandler(AbstractHttpClient client, HttpContext context, HttpRequestCallback callback, HttpRequestBase request, int method) {
		this.mClient = client;
		this.mContext = context;
		this.mRequest = request;
		this.mMethod = method;
		this.mCallback = callback;
		this.mReSendHandler = new HttpRequestResendHandler();
	}

	public void execute() {
		// 开始标识
		mReSend = true;
		// Every way out of this loop, and the line after it, calls the callback once.
		while (mReSend) {
			try {
				// 重发次数
				mExecuteCount++;
				mResponse = mClient.execute(mRequest, mContext);
				if (mResponse == null) {
					mCallback.onResponse(-3, null);
					return;
				}
				mEntity = mResponse.getEntity();
				if (mEntity == null) {
					mCallback.onResponse(-4, null);
					return;
				}
				int code = mResponse.getStatusLine().getStatusCode();
				String content = EntityUtils.toString(mEntity, UTF8);
				mCallback.onResponse(code, content);
				mReSend = false;
				return;
			} catch (ConnectTimeoutException e) {
				mReSend = mReSendHandler.retryRequest(e, mExecuteCount, mContext);
				e.printStackTrace();
				mExceptionCode = -15;
				mException = "服务器请求超时";
			} catch (ClientProtocolException e) {
				mReSend = mReSendHandler.retryRequest(e, mExecuteCount, mContext);
				e.printStackTrace();
				mExceptionCode = -14;
				mException = "客户端协议异常";
			} catch (IOException e) {
				mReSend = mReSendHandler.retryRequest(e, mExecuteCount, mContext);
				e.printStackTrace();
				mExceptionCode = -13;
				mException = "请求错误";
			} 
		}
		// Reached only after the resend handler declines, so the code is -13, -14 or -15.
		mCallback.onResponse(mExceptionCode, mException);
	}
	
}
