/*
 * Opens ResultPartnerDetailActivity with a partner name and URL when the network is connected and
 * otherwise shows a toast. For type-2 queries, SearchActionFactory may already have appended lat
 * and lon parameters to the URL. userData is ignored.
 */
package com.evrovan.valdatra.app.search.action.handler;

import android.content.Context;
import android.content.Intent;

import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;

public class PartnerDetailAction extends SearchAction{

	private String url;
	private String partnerName;

	public PartnerDetailAction(String partnerName, String url) {
		this.url = url;
		this.partnerName = partnerName;
	}

	@Override
	public void execute(Context context, Object userData) {
		openPartnerDetail(context, partnerName, url);
	}

	/**
	 * 打开合作方
	 * 
	 * @param context
	 * @param partnerName
	 * @param url
	 */
	private static void openPartnerDetail(Context context, String partnerName,
			String url) {
		if (!isNetworkAvailable()) {
			ToastManager.getInstance().show("没有网络，请打开网络连接");
		} else {
			final Intent intent = new Intent(context,
					ResultPartnerDetailActivity.class);
			ResultPartnerDetailActivity.initIntent(intent, partnerName, url,
					true);

			context.startActivity(intent);
		}
	}

}
