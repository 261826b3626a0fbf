package com.evrovan.valdatra.app.bootstrap_ad.banner;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.evrovan.valdatra.core.locator.ServiceLocator;

import java.io.File;

/** Hands the app's downloaded files to other apps (the package installer) as content URIs. */
public class FileAccessProvider extends FileProvider {
	public static Uri getUriForFile(File file) {
		Context context = ServiceLocator.getInstance().getContext();
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileaccess", file);
	}

	/** The address to hand another app for the file: from Android 7 on, which refuses file:// ones, a content URI. */
	public static Uri getUriToShare(File file) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getUriForFile(file) : Uri.fromFile(file);
	}
}
