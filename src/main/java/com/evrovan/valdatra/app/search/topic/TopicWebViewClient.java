package com.evrovan.valdatra.app.search.topic;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * Keeps a topic's links inside TopicDetailActivity's web view.
 */
public class TopicWebViewClient extends WebViewClient {
	private Activity activity;

	public TopicWebViewClient(Activity activity) {
		this.activity = activity;
	}
}
