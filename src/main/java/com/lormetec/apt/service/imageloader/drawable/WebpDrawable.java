/*
 * Draws an animated WebP by painting whatever frame its WebpObject currently exposes. Each
 * updateFrame moves that object one step forward or back, as getForwardPlay says. A new frame
 * delay is passed to setFrameDelayTime only when it differs from the last one. The constructor
 * calls the base class's initializeDecodingThread after storing the object. Size, validity and
 * release come from the WebpObject, and writing copies the file at mPath through the given decoder
 * instead of re-encoding frames.
 */
package com.lormetec.apt.service.imageloader.drawable;

import android.graphics.Canvas;

import com.lormetec.apt.service.imageloader.support.Frame;
import com.lormetec.apt.service.imageloader.support.WebpObject;
import com.lormetec.apt.service.imageloader.view.decode.IDecodeDrawable;
import com.lormetec.util.BitmapUtils;
import com.lormetec.util.Logger2;

import java.io.IOException;
import java.io.OutputStream;

public class WebpDrawable extends IAminatedDrawable {

	private static final String TAG = "WebpDrawable";

	private String mPath;
	private WebpObject mWebpObject;
	/**
	 * Starts at -1 so the first frame's delay always differs and gets pushed.
	 */
	private int mLastDelayTime = -1;

	public WebpDrawable(String path, WebpObject webpObject) {
		mPath = path;
		mWebpObject = webpObject;
		// The size message is only built when debug logging is on.
		Logger2.log(TAG, (Logger2.isDebug) ? ("Gif width = " + mWebpObject.getWidth() + ", height = " + mWebpObject.getHeight()) : "");
		initializeDecodingThread();
	}


	/**
	 * Drawing happens only through the overload that takes a scale and an offset.
	 */
	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public void draw(Canvas canvas,float scale, float left, float top) {
		if (mWebpObject != null) {
			Frame frame = mWebpObject.getCurrentFrame();

			// Draws nothing when there is no frame or its bitmap is unusable.
			if (frame == null || BitmapUtils.isBitmapInvalid(frame.getBitmap())) {

			} else{
				// Save and restore keep the scale from affecting later draws on this canvas. The
				// offset is scaled too, so with scale 2 and left 10 the bitmap lands at x 20.
				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				canvas.scale(scale, scale);
				canvas.drawBitmap(frame.getBitmap(), left, top, null);
				canvas.restore();
			}
		}
	}

	@Override
	public int getWidth() {

		return mWebpObject.getWidth();
	}

	@Override
	public int getHeight() {
		return mWebpObject.getHeight();
	}

	@Override
	public void updateFrame() {
		Frame frame = null;
		if (getForwardPlay()) {
			frame = mWebpObject.getNext();
		} else {
			frame = mWebpObject.getPre();
		}
		// Example: delays of 100, 100 and 80 call setFrameDelayTime only for 100 and then 80.
		if (frame.getDelay() != mLastDelayTime) {
			mLastDelayTime = frame.getDelay();
			setFrameDelayTime(mLastDelayTime);
		}
	}

	@Override
	public int getSize() {
		return mWebpObject != null ? mWebpObject.getSize() : 0;
	}

	@Override
	public void writeToOutputStream(IDecodeDrawable decodeDrawable, OutputStream os) throws IOException {
		decodeDrawable.writeToFile(mPath, os);
	}

	@Override
	public boolean isValid() {
		return mWebpObject != null;
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public void free() {
		if (mWebpObject != null) {
			mWebpObject.free();
		}
	}
}
