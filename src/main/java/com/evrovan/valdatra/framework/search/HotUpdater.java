/*
 * A DataUpdater whose downloaded file is stored as yp_hot_updated_file in the data directory, with
 * the bundled asset yp_hot.data as its fallback.
 */
package com.evrovan.valdatra.framework.search;

import android.content.Context;

import com.evrovan.valdatra.framework.acts.ActMarker;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;

public class HotUpdater extends DataUpdater {

	public HotUpdater(SmsRecord record,
			Class<? extends ActMarker> actClass, Context context) {
		super(record, actClass, context);
	}

	@Override
	protected String getPrefKey() {
		return "yp_hot_updated_file";
	}

	@Override
	protected String getAssetName() {
		return "yp_hot.data";
	}
}
