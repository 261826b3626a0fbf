package com.evrovan.valdatra.app.search.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.framework.topic.TopicItem;

public class TopicView extends FrameLayout implements View.OnClickListener {

	private TopicItem topic;
	
	private TextView bannerView;

	public TopicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setTopic(TopicItem aTopic) {
		// A null or invalid topic is ignored, and any earlier topic and banner stay in place.
		if (aTopic == null || !aTopic.isValid()) {
			return;
		}
		topic = aTopic;
		// The banner TextView is created on the first valid topic and reused by later calls, which
		// only swap its background.
		if (bannerView == null) {
			bannerView = new TextView(getContext());
			bannerView.setOnClickListener(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The negative margins let the banner extend 2 pixels past each side of this layout.
			params.leftMargin = -2;
			params.rightMargin = -2;
			this.addView(bannerView, params);
		}
		Bitmap bm = topic.getBitmap();
		Drawable drawable = new BitmapDrawable(getContext().getResources(), bm);
		bannerView.setBackgroundDrawable(drawable);
	}

	@Override
	public void onClick(View v) {
		if (topic == null || TextUtils.isEmpty(topic.getUrl())) {
			return;
		}
		String url = topic.getUrl() == null ? "" : topic.getUrl();
		int type = topic.getType();
		switch (type) {
		case 0:
		case 1:
			if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www")) {
				Log.v("topic", "*****" + url);
				url = url.startsWith("www") ? "http://" + url : url;
				Intent intent = new Intent(this.getContext(), ResultPartnerDetailActivity.class);
				ResultPartnerDetailActivity.fillIntent(intent, topic.getTitle(), url);
				this.getContext().startActivity(intent);
			}
			break;
		case 2:
			if (url.startsWith("act://")) {
				String interceptStr = url.substring("act://".length());
				if (!TextUtils.isEmpty(interceptStr)) {
					Intent intent = new Intent(interceptStr);
					intent.putExtra("intent_title", topic.getTitle() == null ? "" : topic.getTitle());
					intent.putExtra("search_word", topic.getSearchWord() == null ? "" : topic.getSearchWord());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("topic_orig", "topic_orig_banner");
					// Actions starting with "valdatra" are limited to this app's own package.
					if (interceptStr.startsWith("valdatra")) {
						intent.setPackage(this.getContext().getPackageName());
					}
					// A failure to start, such as no activity matching the action, is logged
					// instead of crashing the tap.
					try {
						this.getContext().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}
}
