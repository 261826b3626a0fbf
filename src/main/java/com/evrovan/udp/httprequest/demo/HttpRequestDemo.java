/*
 * Shows a single HTTP request from an Activity. onCreate shows an empty TextView, builds an
 * OkHttpRequest for the test list URL with a callback, and starts it with execute(). The callback
 * only logs the status code and body to the console, so nothing appears on screen.
 */
package com.evrovan.udp.httprequest.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.httprequest.core.OkHttpRequest;
import com.evrovan.udp.push.util.LogUtil;

public class HttpRequestDemo extends Activity {

	private final static String getUrl1 = "http://api.test.portal.example/list/essential?from=1&end=30";
	private final static String getUrlWithParams = "http://www.baidu.com/s";
	private final static String getUrl2 = "http://www.portal.example/";
	private final static String postUrl = "http://www.douban.com/";
	private final static String downloadUrl = "http://imgstore.cdn.portal.example/app/a/12140005/s0140405" ;
	
	private ImageView iv ;
	private TextView tv ;
	private OkHttpRequest mRequest ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iv = new ImageView(this) ;
		// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so each view sizes to its content.
		iv.setLayoutParams(new ViewGroup.LayoutParams(-2, -2)) ;
		tv = new TextView(this) ;
		tv.setLayoutParams(new ViewGroup.LayoutParams(-2, -2)) ;
		setContentView(tv);

		// 0 selects a GET request
		mRequest = new OkHttpRequest(0, 10, getUrl1, new HttpRequestCallback() {

			@Override
			public void onResponse(int statusCode, String responseBody) {
				LogUtil.log4Console("TAG", "code-"+statusCode+"-entity-"+responseBody);
			}
		});
		// The request is started from onCreate, so each time the Activity is recreated (for
		// example on rotation) it is sent again.
		mRequest.execute() ;
	}

}
