/*
 * Shows a yes-or-no dialog asking whether the user wants to see callers' avatars on incoming
 * calls. Confirming opens WeiboImportAvatarActivity and closes the dialog, and cancelling adds
 * nothing.
 */
package com.evrovan.valdatra.app.avatar;

import android.content.Intent;
import android.os.Bundle;

import com.evrovan.valdatra.app.ui.dialog.ValdatraActivityDialog;

public class ImportWeiboGuidActivityDialog extends ValdatraActivityDialog {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String message = "希望来电时看到对方头像吗？";
		setContent(message);
	}
	
	@Override
	protected final void onCancel() {
	}
	
	@Override
	protected final void onOk() {
		startActivity(new Intent(this, WeiboImportAvatarActivity.class));
		finish();
	}
}
