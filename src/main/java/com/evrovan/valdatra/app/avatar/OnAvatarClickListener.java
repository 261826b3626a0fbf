package com.evrovan.valdatra.app.avatar;

import com.evrovan.valdatra.service.avatar.AvatarUser;

/** A cell of the avatar wall was tapped. */
interface OnAvatarClickListener {
	void onAvatarClick(AvatarUser user);
}
