package com.evrovan.valdatra.app.search.express.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back camera for the waybill scanner, shows its preview on the given surface and hands
 * single preview frames (NV21 bytes, width, height) to a decoding handler.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
	private static CameraManager instance;

	private Camera camera;
	private boolean previewing;

	public static void init(Context context) {
		if (instance == null) {
			instance = new CameraManager();
		}
	}

	public static CameraManager get() {
		return instance;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to handler as message what, with the frame's bytes as obj and
	 * its width and height as arg1 and arg2.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}
}
