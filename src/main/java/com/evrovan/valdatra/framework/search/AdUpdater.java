/*
 * A ConfigUpdater whose update file is yp_full_ad_updated_file in the service data directory.
 * matches renames an incoming task file onto that path, and loadContent parses it from there.
 */
package com.evrovan.valdatra.framework.search;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.framework.acts.ActMarker;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;

public class AdUpdater extends ConfigUpdater {

	public AdUpdater(SmsRecord record,
			Class<? extends ActMarker> actClass) {
		super(record, actClass);
	}

	@Override
	protected String getUpdateKey() {
		return FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(),
				"yp_full_ad_updated_file");
	}
}
