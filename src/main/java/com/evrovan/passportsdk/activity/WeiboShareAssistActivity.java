/*
 * Sends a share request through WeiboShareManager and passes the result back to it. A fresh launch
 * with the share action calls sendRequest. On recreation, and on each new intent, the intent goes
 * to handleWeiboResponse, which calls back onResponse here. onResume detects a return with no
 * response: the first counted resume sets responsePending, and a later one more than a second
 * after it reports code 1 if no response has cleared the flag.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.evrovan.passportsdk.share.manager.WeiboShareManager;

// 微博分享辅助activity,负责发起分享请求并接收分享结果

public class WeiboShareAssistActivity extends Activity implements IWeiboHandler.Response {

	private static WeiboShareAssistActivity instance;
	/**
	 * Set by a counted resume and cleared by onResponse.
	 */
	private boolean responsePending = false;
	/**
	 * True when the manager was rebuilt from saved state; the flag is passed along with every
	 * reported response.
	 */
	private boolean restored = false;
	/**
	 * Resumes within this many milliseconds of the last counted one are ignored.
	 */
	private long minIntervalMillis = 1000;
	private long lastResumeTime = 0;

	// 获取返回的附加数据. static方法!
	public static String getExtraData(int resultCode, Intent data) {
		if (data != null && data.getExtras() != null) {
			return data.getExtras().getString("extraData");
		}
		return null;
	}

	// finish assistant activity. static
	public static void finishAssist() {
		if (instance != null) {
			instance.finish();
			instance = null;
		}
	}

	public static void finishWithResult(int resultCode, String extraData) {
		if (instance != null) {
			Intent intent = new Intent();
			intent.putExtra("extraData", extraData);
			instance.setResult(resultCode, intent);
			finishAssist();
		}
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, WeiboShareAssistActivity.class);
		// The action must equal the one onCreate checks, or the activity closes at once; the
		// caller gets request code 60011.
		intent.setAction("com.evrovan.passport.sdk.weibo.share");
		activity.startActivityForResult(intent, 60011);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		if (savedInstanceState == null) {
			if (TextUtils.equals("com.evrovan.passport.sdk.weibo.share", getIntent().getAction())) {
				if ((WeiboShareManager.mWeiboShareAPI != null) && (WeiboShareManager.mInstance != null)) {
					WeiboShareManager.mInstance.sendRequest(this);
				} else {
					finishAssist();
				}
			} else {
				finishAssist();
			}
		} else {
			// Only when the static API was lost is the manager rebuilt from the saved bundle and
			// restored marked.
			if (WeiboShareManager.mWeiboShareAPI == null) {
				restored = true;
				WeiboShareManager.getInstance(getApplicationContext(), savedInstanceState);
			}
			WeiboShareManager.mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (WeiboShareManager.mWeiboShareAPI != null) {
			WeiboShareManager.mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}

	@Override
	public void onResponse(BaseResponse response) {
		responsePending = false;
		if (WeiboShareManager.mInstance != null) {
			WeiboShareManager.staticGetListener();
			// Forwards the SDK's errCode and errMsg together with the restored flag.
			WeiboShareManager.mInstance.onResponse(response.errCode, response.errMsg, restored);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Example: the resume at launch (t=0, lastResumeTime 0) sets responsePending. Coming back
		// at t=5000 with no onResponse reports onResponse(1, null, restored). If onResponse
		// arrived first, the flag is false and this resume sets it again.
		long currentTimeMillis = System.currentTimeMillis();
		if ((currentTimeMillis - lastResumeTime) > minIntervalMillis) {
			lastResumeTime = currentTimeMillis;
			if (responsePending) {
				if (WeiboShareManager.mInstance != null) {
					WeiboShareManager.mInstance.onResponse(1, null, restored);
				}
			} else {
				responsePending = true;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the manager state that getInstance reads back in onCreate after recreation.
		WeiboShareManager.saveInstanceState(outState);
	}

}
