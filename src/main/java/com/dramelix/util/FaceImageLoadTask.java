/*
 * Runnable that reads the stored face image version from AppInfo and passes it, together with the
 * given URL list, to the FaceImageDownLoad singleton's getJSONData on whatever thread runs it.
 */
package com.dramelix.util;

import android.content.Context;
import android.os.Handler;

import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.update.FaceImageDownLoad;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public final class FaceImageLoadTask implements Runnable {
	private final Context context;
	private final Handler handler;
	public ArrayList<String> faceUrls;

	public FaceImageLoadTask(Context context, Handler handler,ArrayList<String> faceUrls) {
		this.context = context;
		this.handler = handler;
		this.faceUrls=faceUrls;
	}

	@Override
	public void run() {
		AppInfo appInfo = AppInfo.getInstance(context);
			
		try {
			FaceImageDownLoad.getInstance().getJSONData(faceUrls,
					appInfo.getFaceImageVersion());
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is only printed, so run returns normally and the caller gets no
			// signal.
			e.printStackTrace();
		}
	}
}
