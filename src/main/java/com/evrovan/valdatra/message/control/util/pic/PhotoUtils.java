package com.evrovan.valdatra.message.control.util.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Round avatars for PhotoManager: photos cut to a circle, and a letter drawn on a disc for numbers
 * that have no picture.
 */
public class PhotoUtils {
	private static final int NAME_PHOTO_SIZE = 96;

	/** A contact photo cut to the largest circle it holds. */
	public static Bitmap trans2RoundNet(Bitmap bitmap) {
		return trans2Round(bitmap);
	}

	public static Bitmap trans2Round(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return round;
	}

	/** The text (one character) in white on a grey disc. */
	public static Bitmap drawNamePhoto(String text) {
		Bitmap bitmap = Bitmap.createBitmap(NAME_PHOTO_SIZE, NAME_PHOTO_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#90a4ae"));
		canvas.drawCircle(NAME_PHOTO_SIZE / 2f, NAME_PHOTO_SIZE / 2f, NAME_PHOTO_SIZE / 2f, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(NAME_PHOTO_SIZE / 2f);
		paint.setTextAlign(Paint.Align.CENTER);
		float baseline = NAME_PHOTO_SIZE / 2f - (paint.descent() + paint.ascent()) / 2f;
		canvas.drawText(text, NAME_PHOTO_SIZE / 2f, baseline, paint);
		return bitmap;
	}
}
