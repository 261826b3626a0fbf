package com.evrovan.valdatra.app.appupdate.thirdparty;

import com.liulishuo.filedownloader.util.FileDownloadLog;

/** The download library's log switch. */
final class Logger {

	private static final Logger instance = new Logger();

	static Logger get() {
		return instance;
	}

	void setShowLog(boolean show) {
		FileDownloadLog.NEED_LOG = show;
	}
}
