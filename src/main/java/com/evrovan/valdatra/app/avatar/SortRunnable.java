package com.evrovan.valdatra.app.avatar;

/** Puts the avatars a refresh has found on the wall, sorted, then drops the sorting dialog. */
class SortRunnable implements Runnable {
	private final AvatarWallActivity activity;

	SortRunnable(AvatarWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadWeiboAvatars();
		activity.dismissSortDialog();
	}
}
