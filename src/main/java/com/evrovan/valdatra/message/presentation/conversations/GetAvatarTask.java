/*
 * Fetches a conversation avatar in the background for a ConversationListItem. doWork asks the
 * row's current conversation for the bitmap. onCompletion shows it only if it is non-null and the
 * row's stamp still equals the one given at creation.
 */
package com.evrovan.valdatra.message.presentation.conversations;

import android.graphics.Bitmap;
import android.view.View;

import com.evrovan.valdatra.core.task.BackgroundTask;

class GetAvatarTask extends BackgroundTask<Bitmap> {
	final ConversationListItem owner;
	long timestamp;

	public GetAvatarTask(ConversationListItem owner, long timestamp) {
		this.owner = owner;
		this.timestamp = timestamp;
	}

	@Override
	protected Bitmap doWork() {

		// Reads the row's conversation when the work runs, not when the task was created.
		return owner.mConversation.getAvatar();

	}

	@Override
	protected void onCompletion(Bitmap r, Throwable t, boolean isTimeout) {
		if (owner.mPhoto == null || r == null)
			return;

		// A newer setAvatar call replaced the stamp, so this result belongs to an older request.
		if (timestamp != owner.mGetAvatarTimeStamp)
			return;
		owner.mPhoto.setImageBitmap(r);
		owner.mPhoto.setVisibility(View.VISIBLE);

	}

}
