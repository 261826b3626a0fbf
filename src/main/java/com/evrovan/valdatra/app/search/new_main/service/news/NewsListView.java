/*
 * Shows a NewsList in pages of rows, each row a NewsItemView that opens its article in
 * ResultPartnerDetailActivity when tapped. bindData stores the list and page size and shows page
 * 0. The change button advances pageIndex and wraps past the last page, and the more button opens
 * a fixed listing page. Every tap also increments a pingback counter, and openArticle logs an
 * analytics event named by the article title.
 */
package com.evrovan.valdatra.app.search.new_main.service.news;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.app.search.new_main.service.news.entity.NewsItem;
import com.evrovan.valdatra.app.search.new_main.service.news.entity.NewsList;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.locator.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsListView extends FrameLayout {
	private NewsList newsList;
	private int pageIndex = 0;
	private LinearLayout contentLayout;
	private Context context;
	private int pageSize;
	private final String moreUrl = "http://3g.163.com/touch/news/?from=sogou";

	protected FlurryReporter2 getFlurry() {
		return ServiceLocator.getInstance().getService(FlurryReporter2.class);
	}

	public NewsListView(Context context) {
		super(context);
		this.context = context;

		LayoutInflater.from(context)
				.inflate(R.layout.yp_module_news_list, this);

		contentLayout = (LinearLayout) findViewById(R.id.news_content);

		findViewById(R.id.news_btn_more).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						openArticle("资讯阅读", moreUrl);
						PingbackService.getInst().increamentPingBackCount(
								"New_more");
					}
				});
		findViewById(R.id.news_btn_change).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showPage(pageIndex + 1);
						PingbackService.getInst().increamentPingBackCount(
								"New_change");
					}
				});
	}

	private void showPage(int page) {
		if (newsList == null || newsList.list == null
				|| newsList.list.length == 0) {
			return;
		}

		// number of pages of 4 items, counting a partly filled last page
		int count = newsList.list.length / 4;
		// With 10 items, count is 2 and 10 % 4 is 2, so there are 3 pages and a request for page 3
		// wraps to 0. This page count is based on 4 items per page, the size NewsService passes to
		// bindData.
		pageIndex = page
				% (newsList.list.length % 4 == 0 ? count : count + 1);

		// Old rows are cleared first so each page replaces the previous one instead of appending
		// to it.
		contentLayout.removeAllViews();
		ArrayList<NewsItem> tempList = new ArrayList<NewsItem>();
		for (int i = 0; i < pageSize; i++) {
			int sIndex = pageSize * pageIndex + i;
			if (sIndex >= newsList.list.length) {
				break;
			}
			final NewsItem item = newsList.list[sIndex];
			// Items with an image are inserted at the front and others appended, so an image item
			// lands in the first row, the only row that may show a photo. Image items end up in
			// reverse order: A(image), B, C(image), D gives C, A, B, D.
			if (!TextUtils.isEmpty(item.image)) {
				tempList.add(0, item);
			} else {
				tempList.add(item);
			}
		}
		int index = 0;
		for (final NewsItem item : tempList) {
			final NewsItemView child = new NewsItemView(context, item,
					index++ == 0);
			child.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openArticle(item.title, item.href);
					PingbackService.getInst().increamentPingBackCount("New_list");
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			contentLayout.addView(child, lp);
		}
	}

	private void openArticle(String title, String url) {
		Intent intent = new Intent(context, ResultPartnerDetailActivity.class);
		ResultPartnerDetailActivity.initIntent(intent, title, url);
		context.startActivity(intent);

		getFlurry().logEvent(title, new HashMap<String, String>());
	}

	public void bindData(NewsList newsList, int pageSize) {
		this.newsList = newsList;
		this.pageSize = pageSize;
		pageIndex = 0;
		showPage(pageIndex);
	}
}
