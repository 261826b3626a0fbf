package com.evrovan.valdatra.service.avatar;

/** Hears how a refresh of the contacts' Weibo avatars goes; called on the refresh's own thread. */
public interface AvatarRefreshListener {

	/** Percent of the contacts' matches fetched so far. */
	void onProgress(int percent);

	/** The refresh ended with this many avatars found. */
	void onFinished(int found);

	/** The avatar server could not be reached. */
	void onFailed();
}
