/*
 * A task whose execute deletes its temp path, if non-empty, then the file named by its tag.
 * BaseUpdater passes the JSON copy and the data file.
 */
package com.evrovan.valdatra.framework.download;

import android.text.TextUtils;

import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

public class UpdateRecord extends SmsTask {
	private String tempPath;

	public UpdateRecord(SmsRecord oldItem, SmsRecord result, String tag, String tempPath) {
		super(oldItem, result, tag);
		this.tempPath = tempPath;
	}

	@Override
	public void execute() {
		if (!TextUtils.isEmpty(tempPath)) {
			FileUtils.deleteFile(tempPath);
		}
		FileUtils.deleteFile(getTag());
	}
}
