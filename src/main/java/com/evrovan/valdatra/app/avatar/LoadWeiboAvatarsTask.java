package com.evrovan.valdatra.app.avatar;

import android.os.AsyncTask;

import com.evrovan.valdatra.service.avatar.AvatarUser;

import java.util.List;

/** Puts the stored Weibo avatars on the wall, read off the main thread. */
class LoadWeiboAvatarsTask extends AsyncTask<Void, Void, List<AvatarUser>> {
	private final AvatarWallActivity activity;

	LoadWeiboAvatarsTask(AvatarWallActivity activity, byte unused) {
		this.activity = activity;
	}

	@Override
	protected List<AvatarUser> doInBackground(Void... none) {
		return activity.avatarManager.loadUsers();
	}

	@Override
	protected void onPostExecute(List<AvatarUser> users) {
		activity.adapter.setUsers(users);
		activity.adapter.sort();
		activity.adapter.notifyDataSetChanged();
	}
}
