package com.evrovan.valdatra.app.startup;

import android.content.Context;
import android.content.Intent;

import com.sg.valdatra.R;

/**
 * Puts home-screen shortcuts that open the main tab host on one tab (through the launcher's
 * install-shortcut broadcast).
 */
public class ShortcutInstaller {
	static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	private final Context context;

	public ShortcutInstaller(Context context) {
		this.context = context;
	}

	/** The life yellow pages: the contacts tab. */
	public void installHuangyeShortcut(boolean allowDuplicate) {
		install("生活黄页", 3, R.drawable.shortcut_huangye, allowDuplicate);
	}

	/** The SMS tab. */
	public void installMessageShortcut(boolean allowDuplicate) {
		install(context.getString(R.string.app_name_sms), 2, R.drawable.shortcut_message, allowDuplicate);
	}

	private void install(String name, int tabIndex, int iconRes, boolean allowDuplicate) {
		Intent target = new Intent("valdatra.intent.action.MAINTAB_INTO");
		target.setClassName(context, "com.evrovan.valdatra.app.tabhost.MainTabHostActivity");
		target.putExtra("init_short_cut_key", true);
		target.putExtra("init_tab_index", tabIndex);

		Intent install = new Intent(ACTION_INSTALL_SHORTCUT);
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, iconRes));
		install.putExtra("duplicate", allowDuplicate);
		context.sendBroadcast(install);
	}
}
