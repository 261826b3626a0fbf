/*
 * Builds one row of the news list from a NewsItem: a title, plus an image that only the first row
 * may show.
 */
package com.evrovan.valdatra.app.search.new_main.service.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.new_main.service.news.entity.NewsItem;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.AutoImageView;

public class NewsItemView extends LinearLayout {
	public NewsItemView(Context context, NewsItem item, boolean isFirst) {
		super(context);

		LayoutInflater.from(context).inflate(
				R.layout.yp_module_news_list_item, this);
		TextView titleTxt = (TextView) findViewById(R.id.news_title);
		titleTxt.setText(item.title);

		AutoImageView imageView = (AutoImageView) findViewById(R.id.news_photo);
		// The photo shows only on the first row and only when the item has an image URL; that row
		// allows a two-line title, while every other row gets one line.
		if (isFirst && !TextUtils.isEmpty(item.image)) {
			imageView.setVisibility(View.VISIBLE);
			imageView.load(
					2,
					R.drawable.yp_module_food_default_photo,
					"YP_PICs",
					item.image);
			titleTxt.setMaxLines(2);
		} else {
			imageView.setVisibility(View.GONE);
			titleTxt.setMaxLines(1);
		}	
	}
}
