package com.lormetec.apt.service.imageloader.support;

import android.graphics.Bitmap;

import com.doutu.bitmap.support.FrameSequence;
import com.lormetec.util.BitmapUtils;

import java.io.File;
import java.io.IOException;

/**
 * Gif encoder
 */
public class EncoderGif {

	private int mLen;
	private long nativeHandler;

	private static final String TAG = "EncoderGif";

	/**
	 * generate global color table, it should be called before add frame.
	 */
	public void genPlatten(int[] gif) {
		// mLen is w × h from build, so the array is expected to hold one int per pixel.
		FrameSequence.nativeGenPaletteDoutu(nativeHandler, mLen, gif);
	}

	/**
	 * set the delay of per frame
	 *
	 * @param delay the unit is ms
	 */
	public void setDelay(int delay) {
		// The delay is given in ms and the native call takes hundredths of a second, so 80 ms
		// becomes 8; integer division drops the remainder.
		FrameSequence.nativeSetDelayDoutu(nativeHandler, delay/10);
	}

	/**
	 * add a frame; its size should be equal to the
	 * size which you set when build
	 */
	public void addFrame(int[] gif) {
		FrameSequence.nativeAddFrameDoutu(nativeHandler, gif);
	}

	/**
	 * close the encoder stream
	 */
	public void close() {
		FrameSequence.nativeEncoderCloseDoutu(nativeHandler);
	}


	/**
	 * get argb data from bitmap
	 *
	 * @param gifImage the output argb data
	 * @return whether the operation is successful or not
	 */
	public static int getImageData(Bitmap bmp, int[] gifImage) {

		if (BitmapUtils.isBitmapInvalid(bmp) || gifImage == null) {
			return 0;
		} else {
			int width = bmp.getWidth();
			// gifImage must hold at least width × height ints; the stride equals the width, so
			// rows are packed with no gap.
			bmp.getPixels(gifImage, 0, width, 0, 0, width, bmp.getHeight());
		}

		return 1;
	}



	public static class EncoderBuilder {

		private int numColor;
		private int qaulity;
		private int delay;
		private int w;
		private int h;
		private File file;

		public EncoderBuilder() {
			numColor = 256;
			qaulity = 100;
		}

		public EncoderBuilder file(File file) {
			this.file = file;
			if (file != null && !file.exists()) {
				try {
					// A failure here is only printed; build then throws if the file still does not
					// exist.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			return this;
		}

		public EncoderBuilder delay(int delay) {
			// The stored delay is already in hundredths: 150 ms gives 15, and anything under 10 ms
			// gives 0.
			this.delay = delay / 10;
			return this;
		}

		public EncoderBuilder size(int w, int h) {
			this.w = w;
			this.h = h;
			return this;
		}

		public EncoderBuilder qaulity(int qaulity) {
			this.qaulity = qaulity;
			return this;
		}

		public EncoderGif build() {

			if (file == null || !file.exists())
				throw new IllegalArgumentException("output file should not be null or non-exist");

			// Width and height must be positive because their product sets the pixel count per
			// frame.
			if (w <= 0  || h <= 0)
				throw new IllegalArgumentException("gif size should not be < 0, width = " + w + " , height = " + h);

			if (qaulity < 0 || qaulity > 100)
				throw new IllegalArgumentException("gif qaulity should between 0 to 100, it's not " + qaulity);

			int ans;

			EncoderGif encoderGif = new EncoderGif();
			encoderGif.nativeHandler = FrameSequence.nativeCreateEncoderDoutu();
			encoderGif.mLen = w * h;
			ans = FrameSequence.nativeEncoderInitDoutu(encoderGif.nativeHandler, file.getAbsolutePath(), w, h,
					numColor, qaulity, delay);
			// A non-zero result from native init returns null, and the native handle created just
			// before is not released.
			return ans == 0 ? encoderGif : null;
		}

	}




}
