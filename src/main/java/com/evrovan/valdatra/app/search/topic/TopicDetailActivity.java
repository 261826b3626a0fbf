/*
 * Shows a titled web page whose title and address come from the extras that putTopicExtras writes.
 * The page loads with JavaScript enabled and a TopicWebViewClient holding this activity. openUrl
 * turns a URI string into an intent and starts it.
 */
package com.evrovan.valdatra.app.search.topic;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.acts.schemes.SchemeIntents;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.SlgTitleLayout;

public class TopicDetailActivity extends BaseActivity {

	/**
	 * These keys must match the ones onCreate reads.
	 */
	public static void putTopicExtras(final Intent intent, final String title, final String url) {
		intent.putExtra("intent_title", title);
		intent.putExtra("intent_url", url);
	}

	public final void openUrl(String url) {
		Intent intent = SchemeIntents.buildIntentFromUri(url, "");
		// A URI that yields no intent is ignored.
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.topic_detail_layout);
		SlgTitleLayout titleLayout = (SlgTitleLayout) this.findViewById(R.id.topic_detail_title);
		Intent intent = this.getIntent();
		String title = intent.getStringExtra("intent_title");
		titleLayout.setTitleText(title);

		WebView webview = (WebView) findViewById(R.id.topic_detail_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new TopicWebViewClient(this));

		// Without the extra this is null.
		String url = intent.getStringExtra("intent_url");
		webview.loadUrl(url);
	}
}
