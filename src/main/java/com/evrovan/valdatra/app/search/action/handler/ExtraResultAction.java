/*
 * Opens ExtraResultActivity for a search query when the network is connected and otherwise shows a
 * toast. SearchActionFactory supplies the query, location and request code when it builds the
 * action, and execute passes them on unchanged while ignoring userData.
 */
package com.evrovan.valdatra.app.search.action.handler;

import android.content.Context;
import android.content.Intent;

import com.evrovan.valdatra.app.search.main.ExtraResultActivity;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.framework.location.LocationInfo;
import com.evrovan.valdatra.framework.query.model.SearchQuery;

public class ExtraResultAction extends SearchAction{

	private SearchQuery query;
	private LocationInfo location;
	private int requestCode;

	public ExtraResultAction(SearchQuery query, LocationInfo location, int requestCode) {
		this.query = query;
		this.location = location;
		this.requestCode = requestCode;
	}

	@Override
	public void execute(Context context, Object userData) {
		openExtraResult(context, query, location, requestCode);
	}

	/**
	 * 打开普通的扩展信息
	 * @param context
	 */
	public static void openExtraResult(Context context, SearchQuery query,
			LocationInfo location, int requestCode) {
		if (!isNetworkAvailable()) {
			ToastManager.getInstance().show("没有网络，请打开网络连接");
		} else {
			final Intent intent = new Intent(context,
					ExtraResultActivity.class);
			// A null location is sent as an empty city with coordinates of 0.
			ExtraResultActivity.putSearchExtras(
					intent,
					0,
					query.getName(),
					query.getKeyword(),
					location == null ? "" : location
							.getCity(),
					query.getTitle(),
					requestCode,
					query.getCategory(),
					location == null ? 0 : location
							.getLatitude(),
					location == null ? 0 : location
							.getLongitude());
			// The activity is started with startActivity, so requestCode travels only as an extra
			// and no result comes back to this context.
			context.startActivity(intent);
		}
	}

}
