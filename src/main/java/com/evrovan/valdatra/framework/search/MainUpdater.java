package com.evrovan.valdatra.framework.search;

import android.content.Context;

import com.evrovan.valdatra.framework.acts.ActMarker;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;

/**
 * A DataUpdater for the "main" data, with the bundled file yp_main.data.
 */
public class MainUpdater extends DataUpdater {

	public MainUpdater(SmsRecord record,
			Class<? extends ActMarker> actClass, Context context) {
		super(record, actClass, context);
	}

	@Override
	protected String getPrefKey() {
		return "yp_main_updated_file2";
	}

	@Override
	protected String getAssetName() {
		return "yp_main.data";
	}
}
