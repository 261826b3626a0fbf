/*
 * Drives pinch zoom on a popup text view by swapping the live text for a bitmap snapshot while the
 * gesture runs, then applying the final scale as a new text size. onZoom clamps the scale,
 * captures the text view once per gesture, scales the snapshot with a matrix and shows it in the
 * zoom image view. onZoomEnd recycles the bitmaps, folds the scale into baseTextSize and shows the
 * text view again. isZoomEnabled reports the public zoomEnabled flag to the gesture handler.
 */
package com.dramelix.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ZoomableTextPopup extends ZoomGestureHandler<TextView> {

	private float scale = 1.0f;
	private Bitmap viewBitmap = null;
	private Bitmap scaledBitmap = null;

	public boolean zoomEnabled = false;
	public float baseScale;
	private float baseTextSize;
	private float minTextSize;

	private Matrix scaleMatrix;
	private Bitmap sourceBitmap;
	private int scaledWidth;
	private int scaledHeight;

	private int viewWidth;
	private int viewHeight;

	public ZoomableTextPopup(int thumb_btn_width, int thumb_btn_height, FrameLayout scaleContainer, TextView pop_text,
			PopupWindow pop, ImageView saveBtn, ImageView pointImage, ImageView bgImage, int w, int h, Bitmap original) {
		super(thumb_btn_width, thumb_btn_height, scaleContainer, pop_text, pop, saveBtn, pointImage, bgImage, w, h,
				original);

		this.viewWidth = w;
		this.viewHeight = h;

		// Maps the original bitmap's width onto the height plus 20; for example, h = 780 with a
		// width of 400 gives 2.0.
		this.baseScale = ((float) (h + 20)) / original.getWidth();

		scaleMatrix = new Matrix();

		saveBtn.setVisibility(View.GONE);
		pop_text.setDrawingCacheEnabled(true);
		pop_text.setVisibility(View.GONE);
		pop_text.setDrawingCacheEnabled(false);

		// Both sizes start at the current text size in pixels; minTextSize stays fixed as the
		// lower clamp, so zooming never shrinks text below where it began.
		baseTextSize = pop_text.getTextSize();
		minTextSize = pop_text.getTextSize();
		this.sourceBitmap = null;
		this.resetView();
	}

	public void resetView() {
		this.containerView.setBackgroundColor(Color.WHITE);
		this.previewImageView.setImageBitmap(null);
		this.previewImageView.setVisibility(View.GONE);
		this.overlayImageView.setVisibility(View.GONE);
		this.zoomImageView.setVisibility(View.GONE);
		this.contentView.setVisibility(View.VISIBLE);
		this.sourceBitmap = null;
	}

	public Bitmap captureView(View view) {
		if (view == null)
			return null;

		// The capture width and height are passed as (viewWidth, viewHeight), in that order.
		// ALPHA_8 keeps only the alpha channel.
		viewBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ALPHA_8);
		// The result is kept in viewBitmap so onZoomEnd can recycle it.
		Canvas c = new Canvas(viewBitmap);
		view.draw(c);
		return viewBitmap;
	}

	@Override
	protected void onZoomEnd() {
		if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
			this.sourceBitmap.recycle();
			this.sourceBitmap = null;
		}
		if (this.viewBitmap != null && !this.viewBitmap.isRecycled()) {
			this.viewBitmap.recycle();
			this.viewBitmap = null;
		}
		if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
			scaledBitmap.recycle();
			scaledBitmap = null;
		}
		// Folds the last gesture's scale into the base size, so the next gesture scales from the
		// new size.
		this.baseTextSize *= this.scale;

		this.zoomImageView.setVisibility(View.GONE);
		this.previewImageView.setVisibility(View.GONE);
		this.overlayImageView.setVisibility(View.GONE);
		this.zoomImageView.setImageBitmap(null);
		this.contentView.setVisibility(View.VISIBLE);
		// getTextSize gives pixels while setTextSize(float) takes scaled pixels, so the size is
		// divided by density. Example: 42 px × 1.5 = 63 px, which at density 3 is set as 21.
		this.contentView.setTextSize(
				this.baseTextSize / this.contentView.getContext().getResources().getDisplayMetrics().density);
		this.scale = 1.0f;
	}

	@Override
	protected void onZoom(Float scale, Float originX, Float originY) {
		this.zoomImageView.setScaleType(ImageView.ScaleType.MATRIX);
		this.scaleMatrix.reset();

		// Clamps the resulting text size between minTextSize and 80 px. Example: a base of 40 px
		// with scale 2.5 would give 100 px, so scale becomes 2.0.
		if (this.baseTextSize * scale < minTextSize) {
			scale = this.minTextSize / this.baseTextSize;
		}

		if (this.baseTextSize * scale > 80) {
			scale = 80.0f / this.baseTextSize;
		}

		// The snapshot is taken once per gesture and reused until onZoomEnd clears it.
		if (sourceBitmap == null) {
			sourceBitmap = captureView(contentView);
		}

		scaledWidth = sourceBitmap.getWidth();
		scaledHeight = sourceBitmap.getHeight();
		// Scales about the bitmap's centre, using integer-halved dimensions.
		scaleMatrix.postScale(scale, scale, scaledWidth / 2, scaledHeight / 2);
		this.zoomImageView.setImageMatrix(scaleMatrix);
		scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, (int) (scaledWidth), (int) (scaledHeight), scaleMatrix,
				true);

		// Enlargements go through centerScaled; reductions show the scaled bitmap centred inside
		// the view.
		if (scale > 1.0f) {
			centerScaled();
		} else {
			this.zoomImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			this.zoomImageView.setImageBitmap(scaledBitmap);
		}

		this.zoomImageView.setVisibility(View.VISIBLE);
		this.contentView.setVisibility(View.GONE);
		this.previewImageView.setVisibility(View.GONE);
		this.overlayImageView.setVisibility(View.GONE);

		// Stored so that onZoomEnd applies the clamped value.
		this.scale = scale;
	}

	@Override
	protected boolean isZoomEnabled() {
		return this.zoomEnabled;
	}

	/**
	 * Maps the bitmap bounds through the current scale matrix. It then replaces scaleMatrix with a
	 * pure translation of minus half the mapped right edge and minus the full mapped bottom.
	 * Finally it rebuilds scaledBitmap from sourceBitmap with that matrix.
	 */
	private void centerScaled() {
		Matrix matrix = new Matrix();
		matrix.set(scaleMatrix);

		RectF rect = new RectF(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
		matrix.mapRect(rect);

		float deltaX = 0 - rect.right;
		float deltaY = 0 - rect.bottom;
		deltaX /= 2;
		scaleMatrix.setTranslate(deltaX, deltaY);

		scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, (int) (scaledWidth), (int) (scaledHeight), scaleMatrix,
				true);
		this.zoomImageView.setImageBitmap(scaledBitmap);
	}

}
