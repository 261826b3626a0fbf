package com.dramelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.dramelix.bean.TelNode;

import java.io.InputStream;
import java.util.Random;

/**
 * Avatar pictures of the SMS client: round and rounded crops, a letter avatar for a sender
 * without a photo, and sampled decoding of MMS pictures.
 */
public final class BitmapUtil {

	/** Background colours of letter avatars; a node keeps the one it first got. */
	private static final int[] AVATAR_COLORS = { 0xff5ec6f2, 0xff8ed16b, 0xfff5a55d, 0xffee7b7b, 0xffa58fe0, 0xff5fd1b6 };
	private static final int AVATAR_SIZE = 96;
	private static final Random random = new Random();

	private BitmapUtil() {
	}

	public static int getDefaultColor() {
		return AVATAR_COLORS[random.nextInt(AVATAR_COLORS.length)];
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** The largest centred circle of the picture. */
	public static Bitmap toCircleBitmap(Bitmap src) {
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (src.getWidth() - size) / 2;
		int top = (src.getHeight() - size) / 2;
		canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}

	/** The picture with its corners rounded by a tenth of its width. */
	public static Bitmap toRoundBitmap(Bitmap src) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float radius = src.getWidth() / 10f;
		canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, paint);
		return out;
	}

	/** A square with the first character of the name (or the last digit of the number) on the node's colour. */
	public static Bitmap createAvatar(TelNode node) {
		String name = node.getDisplayName();
		String letter = TextUtils.isEmpty(name) ? "#" : name.substring(0, 1);
		if (Character.isDigit(letter.charAt(0)) && name.length() > 0) {
			letter = name.substring(name.length() - 1);
		}
		Bitmap out = Bitmap.createBitmap(AVATAR_SIZE, AVATAR_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(node.getCachedIndex());
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(AVATAR_SIZE / 2f);
		paint.setTextAlign(Paint.Align.CENTER);
		float y = AVATAR_SIZE / 2f - (paint.descent() + paint.ascent()) / 2f;
		canvas.drawText(letter, AVATAR_SIZE / 2f, y, paint);
		return out;
	}

	/**
	 * Decodes the picture at uri scaled down by a power of two until it is no wider than
	 * maxWidth and no higher than maxHeight (0 for no limit); null when it cannot be read.
	 */
	public static Bitmap decodeSampledBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			while ((maxWidth > 0 && options.outWidth / sample > maxWidth)
					|| (maxHeight > 0 && options.outHeight / sample > maxHeight)) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
