package com.evrovan.valdatra.app.ui.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays a page's video full screen: the video's view replaces the page layout while it plays, and the
 * loading view shows until it starts.
 */
public class ValdatraWebChromeClient extends WebChromeClient {
	private final View nonVideoLayout;
	private final ViewGroup videoLayout;
	private final View loadingView;
	private final WebView webView;
	private View videoView;
	private CustomViewCallback videoCallback;

	public ValdatraWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, WebView webView) {
		this.nonVideoLayout = nonVideoLayout;
		this.videoLayout = videoLayout;
		this.loadingView = loadingView;
		this.webView = webView;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		videoView = view;
		videoCallback = callback;
		nonVideoLayout.setVisibility(View.INVISIBLE);
		videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		videoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView() {
		if (videoView == null) {
			return;
		}
		videoLayout.setVisibility(View.INVISIBLE);
		videoLayout.removeView(videoView);
		nonVideoLayout.setVisibility(View.VISIBLE);
		if (videoCallback != null) {
			videoCallback.onCustomViewHidden();
		}
		videoView = null;
		videoCallback = null;
		webView.requestFocus();
	}

	@Override
	public View getVideoLoadingProgressView() {
		return loadingView;
	}
}
