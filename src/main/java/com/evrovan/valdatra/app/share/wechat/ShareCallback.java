package com.evrovan.valdatra.app.share.wechat;

/** Hears how a share ended. */
public interface ShareCallback {
	enum ShareStatus {
		OK, Cancel, Error
	}

	void OnShareCompleted(ShareStatus status, String reason);
}
