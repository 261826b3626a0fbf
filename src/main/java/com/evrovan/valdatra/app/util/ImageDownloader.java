package com.evrovan.valdatra.app.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.io.FileUtils;

import java.io.File;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Downloads a picture into a cache file on the executor's pool, through the program's HttpClient2,
 * and tells the callback on the main thread: the file's path, or an error code (the HTTP status,
 * or -1 when the request or the write failed). The file appears only once it is complete.
 */
public class ImageDownloader {

	public static final int ERROR_IO = -1;

	private static final ImageDownloader instance = new ImageDownloader();

	public static ImageDownloader getInstance() {
		return instance;
	}

	private ImageDownloader() {
	}

	/** The cached picture at path, or null when there is none (or it doesn't decode). */
	public Drawable loadDrawableFromPath(String path) {
		return FileUtils.isFile(path) ? Drawable.createFromPath(path) : null;
	}

	public void downloadBitmap(final TaskExecutor executor, final String url, final String savePath,
			final ImageDownloadCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final int code = download(url, savePath);
				if (callback == null) {
					return;
				}
				executor.post(new Runnable() {
					@Override
					public void run() {
						if (code == HttpStatus.SC_OK) {
							callback.onSuccess(savePath);
						} else {
							callback.onError(code);
						}
					}
				});
			}
		});
	}

	private int download(String url, String savePath) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
			return ERROR_IO;
		}
		try {
			HttpClient2 http = ServiceLocator.getInstance().getService(HttpClient2.class);
			HttpResponse response = http.execute(new HttpGet(URI.create(url)), 20000);
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				return status;
			}
			String partPath = savePath + ".part";
			if (!FileUtils.writeBytes(partPath, EntityUtils.toByteArray(response.getEntity()))
					|| !new File(partPath).renameTo(new File(savePath))) {
				FileUtils.deleteFile(partPath);
				return ERROR_IO;
			}
			return HttpStatus.SC_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_IO;
		}
	}

	public interface ImageDownloadCallback {
		void onSuccess(String path);

		void onError(int errorCode);
	}
}
