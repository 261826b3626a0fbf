package com.evrovan.valdatra.core.util.io;

import android.content.Context;

import java.io.File;

public final class StringResolver {

	private StringResolver() {
	}

	/** name as a path in the app's private files folder. */
	public static String resolvePath(Context context, String name) {
		return new File(context.getFilesDir(), name).getPath();
	}
}
