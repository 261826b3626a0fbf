/*
 * Image view drawn with transparent rounded corners. Each draw renders the view into an offscreen
 * ARGB bitmap, then paints four corner shapes over it with a DST_OUT paint, which clears the
 * pixels beneath them. The bitmap is then copied onto the real canvas. The radii come from a
 * styled attribute, or from a density-scaled default of 3 when no attributes are given.
 */
package com.dramelix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sg.valdatra.R;

public class RoundAngleImageView extends ImageView {
	private int radiusX = 3, radiusY=3; // 圆角的半径，默认3px
	private Paint drawPaint;
	private Paint cornerPaint;

	public RoundAngleImageView(final Context context) {
		super(context);
		initAttributes(context, null);
	}

	public RoundAngleImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public RoundAngleImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	/**
	 * 获取自定义属性，并且设置圆角半径
	 *
	 * @param context
	 * 			the Context this view is in
	 * @param attrs
	 * 			the attributes of the XML tag that is inflating the view, or null
	 */
	private void initAttributes (final Context context, final AttributeSet attrs) {
		if (attrs != null) {
			final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			// Both radii read styleable index 1 and are already in pixels. If the attribute is
			// absent, the unscaled 3 px default stays.
			this.radiusX = typedArray.getDimensionPixelSize(1, this.radiusX);
			this.radiusY = typedArray.getDimensionPixelSize(1, this.radiusX);
		} else {
			// Convert the radius in pixels
			final float density = context.getResources().getDisplayMetrics().density;
			// Without XML attributes, the default is scaled by density: 3 at density 2.0 becomes 6
			// px.
			this.radiusX = (int) ( this.radiusX * density);
			this.radiusY = (int) ( this.radiusY * density);
		}

		this.cornerPaint = new Paint();
		this.cornerPaint.setColor(Color.WHITE);
		this.cornerPaint.setAntiAlias(true);
		// With DST_OUT, each opaque white corner shape erases the destination pixels it covers.
		this.cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		this.drawPaint = new Paint();
		this.drawPaint.setXfermode(null);

	}

	@Override
	public void draw (final Canvas canvas) {

		final Bitmap offscreen = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas offscreenCanvas = new Canvas(offscreen);

		// The corners are erased from a separate bitmap because DST_OUT on the real canvas would
		// also clear what was drawn behind the view.
		super.draw(offscreenCanvas); // Draw the view as normal

		// Draw the corners
		this.drawTopLeftCorner(offscreenCanvas);
		this.drawTopRightCorner(offscreenCanvas);
		this.drawBottomLeftCorner(offscreenCanvas);
		this.drawBottomRightCorner(offscreenCanvas);

		canvas.drawBitmap(offscreen, 0, 0, this.drawPaint);

		// A fresh bitmap is made on every draw, so it is freed right after being copied.
		offscreen.recycle();
	}

	/**
	 * Fills the area between the corner point and the quarter arc of the ellipse in the 2*radiusX
	 * by 2*radiusY rectangle.
	 */
	private void drawTopLeftCorner (final Canvas canvas) {
		final Path path = new Path();
		path.moveTo(0, this.radiusY); // Left
		path.lineTo(0, 0); // Top Left
		path.lineTo(this.radiusX, 0); // Top
		final RectF pathRect = new RectF(0, 0, this.radiusX * 2, this.radiusY * 2);
		// Starting at -90 degrees, the top of the ellipse, and sweeping -90 ends at its leftmost
		// point; close() joins that point to the start.
		path.arcTo(pathRect, -90, -90);
		path.close();
		canvas.drawPath(path, this.cornerPaint);
	}

	private void drawBottomLeftCorner (final Canvas canvas) {
		final Path path = new Path();
		path.moveTo(0, this.getHeight() - this.radiusY); // Left
		path.lineTo(0, this.getHeight()); // Botom Left
		path.lineTo(this.radiusX, this.getHeight()); // Bottom

		final RectF pathRect = new RectF(0, this.getHeight() - this.radiusY * 2, 0 + this.radiusX * 2, this.getHeight());
		path.arcTo(pathRect, 90, 90);
		path.close();
		canvas.drawPath(path, this.cornerPaint);
	}

	private void drawBottomRightCorner (final Canvas canvas) {
		final Path path = new Path();
		path.moveTo(this.getWidth() - this.radiusX, this.getHeight()); // Bottom
		path.lineTo(this.getWidth(), this.getHeight()); // Bottom Right
		path.lineTo(this.getWidth(), this.getHeight() - this.radiusY); // Right

		final RectF pathRect = new RectF(this.getWidth() - this.radiusX * 2, this.getHeight() - this.radiusY * 2, this
				.getWidth(), this.getHeight());
		// The arc runs from the ellipse's right side, at 0 degrees, to its bottom, at 90, bounding
		// the bottom-right corner area.
		path.arcTo(pathRect, 0, 90);
		path.close();
		canvas.drawPath(path, this.cornerPaint);
	}

	private void drawTopRightCorner (final Canvas canvas) {
		final Path path = new Path();
		path.moveTo(this.getWidth(), this.radiusY); // Right
		path.lineTo(this.getWidth(), 0); // Top Right
		path.lineTo(this.getWidth() - this.radiusX, 0); // Top

		final RectF pathRect = new RectF(this.getWidth() - this.radiusX * 2, 0, this.getWidth(),
				0 + this.radiusY * 2);
		path.arcTo(pathRect, -90, 90);
		path.close();
		canvas.drawPath(path, this.cornerPaint);
	}

}
