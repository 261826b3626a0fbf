/*
 * Displays images in an ImageView subclass that draws animated drawables itself, scaling and
 * centering them, and can cover the corners with mask bitmaps and stroke a border. Measuring
 * computes the scale and the scaled size, layout turns these into a centered offset, and drawing
 * passes the scale and offset to the animated drawable, so measure and layout must run before a
 * frame is placed correctly. Setting a drawable starts or stops it on a background handler thread,
 * following the pause flag, and marks the new and old drawables as displayed or not. Corner masks
 * for the built-in levels are static and shared by every instance until releaseBitmap recycles
 * them.
 */
package com.lormetec.apt.service.imageloader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lormetec.apt.service.imageloader.drawable.IAminatedDrawable;
import com.lormetec.apt.service.imageloader.drawable.IDrawable;
import com.lormetec.apt.service.imageloader.drawable.MovieDrawable;
import com.lormetec.util.BitmapUtils;
import com.lormetec.util.DensityUtils;
import com.lormetec.util.HandlerThreadPool;
import com.lormetec.util.Logger2;
import com.lormetec.controllib.R;

@SuppressLint("NewApi")
public class GifView extends ImageView {
	private static final String TAG = "GifView";
	/**
	 * Draw types read by onMeasure: fit-all scales by the smaller ratio, so the drawable fills
	 * both axes and may overflow one of them; center-inside scales by the larger ratio, so the
	 * whole drawable fits.
	 */
	public static final int MOVIE_FIT_ALL = 1;
    public static final int MOVIE_CENER_INSIDE = 2;
	/**
	 * Round levels choose the corner mask in drawRoundRect and the default radius in drawBorder;
	 * any value other than 1, 2 or 4 gets the edit mask.
	 */
	private static final int ROUND_LEVEL_SMALL_4DP  = 1;
	public static final int ROUND_LEVEL_BIG_8DP  = 2;
    public static final int ROUND_LEVEL_EDIT_8DP  = 3;
    public static final int ROUND_LEVEL_EDIT_LIGHT_8DP  = 4;

	private boolean isWrapContent = false;
    /**
     * Volatile because the runnable posted from setImageDrawable reads it on the handler thread.
     */
    protected volatile boolean mPaused = false;
    /**
     * Ratio of drawn size to the drawable's intrinsic size, set in onMeasure and then used by
     * layout and draw.
     */
    private float mScale = 1.0f;
    private boolean isDrawBorder = false;
    //border paint
    private Paint mBorderPaint = null;
    private int mBorderWidth = 2;
    private int mBorderRadius = 0;
    /**
     * Half the stroke width, so 1 for the initial width of 2; the border rectangle is inset by
     * this much so the centered stroke stays inside the view, and setBorderWidth recomputes it.
     */
    private float mBorderValue = ((float) mBorderWidth) / 2f;
    private boolean isRoundBorder = false;
    private int mRoundBorderLevel = ROUND_LEVEL_SMALL_4DP;
    /**
     * Corner masks in use; while this is null, drawRoundRect fills it with a shared static set
     * chosen by the round level, and after that the level no longer changes it.
     */
    private RoundBitmap roundBitmap;

    /**
     * Centering offset divided by mScale, i.e. in the drawable's unscaled units, which is what the
     * animated drawable's draw receives.
     */
    private float mMovieLeft, mMovieTop;
    private int mMeasuredMovieWidth;
    private int mMeasuredMovieHeight;
    /**
     * Hash of the drawable last measured; setImageDrawable requests a new layout only when a new
     * drawable's hash differs.
     */
    private int mMeasuredDrawableId;
    /**
     * Gates invalidateView; screen and visibility changes can clear it, and measure, layout and
     * starting playback set it again.
     */
    private boolean mVisible = true;
    /**
     * Centering offset in view pixels, computed in onLayout from the measured scaled size.
     */
    private float mWebpLeft, mWebpTop;
    //draw movie type
    private int mDrawMovieType = MOVIE_FIT_ALL;
    private static RoundBitmap mRoundBitmapBig, mRoundBitmapBigGray, mRoundBitmapSmall, mRoundBitmapEdit;

    /**
     * Four masks, one per corner, each an opaque square with a quarter circle cut out, so drawing
     * them over the content rounds the view's corners.
     */
    public static class RoundBitmap {
        private Bitmap mLeftTop, mLeftBottom, mRightTop, mRightBottom;

        /**
         * Recycles all four bitmaps; afterwards drawRoundRect draws only the corners that
         * BitmapUtils.isBitmapInvalid does not reject.
         */
        public void recycle() {
            Logger2.logDebug(TAG, Logger2.enabled ? "RoundBitmap recycle" : "");
            BitmapUtils.recycleBitmap(mLeftTop);
            BitmapUtils.recycleBitmap(mLeftBottom);
            BitmapUtils.recycleBitmap(mRightTop);
            BitmapUtils.recycleBitmap(mRightBottom);
        }
    }

    public void setWrapContent(boolean wrapContent) {
        isWrapContent = wrapContent;
    }


    @SuppressLint("NewApi")
    public GifView(Context context) {
        super(context);
        init(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

    }

    /**
     * Recycles and clears every shared mask set, so the next drawRoundRect that finds its own
     * roundBitmap null builds a new one; views that already copied a set keep their own reference
     * to it.
     */
    public static void releaseBitmap() {
        if (mRoundBitmapBigGray != null) {
            mRoundBitmapBigGray.recycle();
            mRoundBitmapBigGray = null;
        }
        if (mRoundBitmapSmall != null) {
            mRoundBitmapSmall.recycle();
            mRoundBitmapSmall = null;
        }
        if (mRoundBitmapBig != null) {
            mRoundBitmapBig.recycle();
            mRoundBitmapBig = null;
        }
        if (mRoundBitmapEdit != null) {
            mRoundBitmapEdit.recycle();
            mRoundBitmapEdit = null;
        }

    }

	public final boolean getPaused() {
		return mPaused;
	}

	public void setPaused(boolean paused) {
		mPaused = paused;
		Drawable drawable = getDrawable();
		Logger2.log("GifView_", Logger2.enabled ? "setPaused drawable = " + drawable + ", mPaused = " + mPaused : "");
		// Only an IAminatedDrawable is given this view; any Animatable is stopped or started.
		if (drawable instanceof Animatable) {
			// The view is handed to the drawable again on every pause change, before the drawable
			// is stopped or started.
			if (drawable instanceof IAminatedDrawable) ((IAminatedDrawable) drawable).initView(this);
			if (mPaused) {
				((Animatable) drawable).stop();
			} else {
				((Animatable) drawable).start();
			}
		}
	}

    public boolean isPaused() {
        return mPaused;
    }

	public boolean isAminatedDrawable() {
		Drawable drawable = getDrawable();
		return drawable instanceof IAminatedDrawable;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable instanceof IAminatedDrawable) {
			mMeasuredDrawableId = drawable.hashCode();
			final int drawableWidth = ((IAminatedDrawable) drawable).getWidth();
			final int drawableHeight = ((IAminatedDrawable) drawable).getHeight();
			// Ratio of intrinsic width to content width, where an UNSPECIFIED mode yields 1
			// because that axis has no constraint; for example, a 200 px drawable in 100 px of
			// content gives 2.
			final float widthRatio = (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) ? ((float) drawableWidth / (MeasureSpec
					.getSize(widthMeasureSpec)
					- getPaddingLeft() - getPaddingRight()))
					: 1.0f;
			final float heightRatio = (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) ? ((float) drawableHeight / (MeasureSpec
					.getSize(heightMeasureSpec)
					- getPaddingTop() - getPaddingBottom()))
					: 1.0f;
			// Example: a 200x50 drawable in 100x100 gives ratios 2 and 0.5; center-inside takes
			// 1/2 for 100x25, which fits, while fit-all takes 1/0.5 for 400x100, which fills the
			// height and overflows the width.
			if(mDrawMovieType == MOVIE_CENER_INSIDE) {
                mScale = 1.0f / Math.max(widthRatio, heightRatio);
            } else {
                mScale = 1.0f / Math.min(widthRatio, heightRatio);
            }
			mMeasuredMovieWidth = (int) (drawableWidth * mScale);
			mMeasuredMovieHeight = (int) (drawableHeight * mScale);
			// Wrap mode sizes the view to the scaled drawable; otherwise the spec values are
			// passed straight to setMeasuredDimension.
			if (isWrapContent) {
				setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
			} else {
				setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		mVisible = true;
	}

	

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Centers the scaled drawable: a 100 px wide view holding a 400 px scaled width gives -150
		// view pixels, and dividing by scale 2 gives -75 in drawable units.
		mWebpLeft = (getWidth() - mMeasuredMovieWidth) / 2f;
		mWebpTop = (getHeight() - mMeasuredMovieHeight) / 2f;
		mMovieLeft = mWebpLeft / mScale;
		mMovieTop = mWebpTop / mScale;
		mVisible = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Animated drawables draw themselves with the computed scale and offset, bypassing
		// ImageView's own drawing.
		if (drawable instanceof IAminatedDrawable) {
			((IAminatedDrawable) drawable).draw(canvas, mScale, mMovieLeft, mMovieTop);
		} else if (drawable instanceof BitmapDrawable) {
		    // A bitmap drawable whose bitmap BitmapUtils reports gone is not drawn at all.
		    if (!BitmapUtils.isBitmapGone(((BitmapDrawable) drawable).getBitmap()))
			super.onDraw(canvas);
		} else {
			super.onDraw(canvas);
		}
		// Corner masks are drawn over the content, and the border is drawn over the masks.
		if (isRoundBorder) {
			drawRoundRect(canvas);
		}

		if (isDrawBorder) {
			drawBorder(canvas);
		}
	}

	public void setDrawBorder(boolean isDrawBorder) {
		this.isDrawBorder = isDrawBorder;
	}
	
	/**
	 * Keeps the half-width inset in step with the stroke; the paint is created first so that
	 * setting the width on it cannot fail on null.
	 */
	public void setBorderWidth(int borderWidth){
		mBorderWidth = borderWidth;
		mBorderValue =  ((float) mBorderWidth) / 2f;
		initBorderPaint();
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}
	
	public void setBorderColor(int color){
		initBorderPaint();
		mBorderPaint.setColor(color);
	}
	
	/**
	 * Creates the stroke paint lazily with a default color resource; the setters call this first
	 * so their color or width lands on the paint that is used.
	 */
	private void initBorderPaint(){
		if(mBorderPaint == null){
			mBorderPaint = new Paint();
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setAntiAlias(true);
			mBorderPaint.setColor(ContextCompat.getColor(getContext(), R.color.tgl_normal_gray_border_color));
			mBorderPaint.setStrokeWidth(mBorderWidth);
		}
	}
	
	public void setBorderRadius(int radius){
		mBorderRadius = radius;
	}

	// 画四周的边框
	private void drawBorder(Canvas canvas) {
		initBorderPaint();
		if (isRoundBorder) {
		    // A radius that was never set is filled in from the round level, 4 dp for level 1 and
		    // 8 dp otherwise, and kept for later draws.
		    if (mBorderRadius <= 0) {
                mBorderRadius = DensityUtils.dpToPx(mRoundBorderLevel == 1 ? 4.0f : 8.0f);
            }
			// Inset by half the stroke so the stroke's outer edge meets the view edge; for
			// example, width 2 gives a rectangle from 1 to width minus 1.
			final RectF oval = new RectF(mBorderValue + 0, mBorderValue + 0, getWidth() - mBorderValue, getHeight() - mBorderValue);// 设置个新的长方形
			canvas.drawRoundRect(oval, mBorderRadius, mBorderRadius, mBorderPaint);// 第二个参数是x半径，第三个参数是y半径
		} else {
			canvas.drawRect(0 + mBorderValue, 0 + mBorderValue, getWidth() - mBorderValue, getHeight() - mBorderValue, mBorderPaint);
		}
	}

	public void setRoundBorder(boolean isRoundBorder) {
		this.isRoundBorder = isRoundBorder;
	}

	public void setRoundBorder(boolean isRoundBorder, int roundLevel) {
		this.isRoundBorder = isRoundBorder;
		this.mRoundBorderLevel = roundLevel;
	}

	public void setRoundBitmap(RoundBitmap bitmap) {
		this.roundBitmap = bitmap;
	}

	private void drawRoundRect(Canvas canvas) {
		if (roundBitmap == null) {
			// Each level builds its shared mask set on first use and reuses it in every later
			// view.
			if (mRoundBorderLevel == ROUND_LEVEL_SMALL_4DP) {
				if (mRoundBitmapSmall == null) {
					mRoundBitmapSmall = createRoundBitmap(4, -1);
				}
				roundBitmap = mRoundBitmapSmall;
			} else if (mRoundBorderLevel == ROUND_LEVEL_BIG_8DP) {
				if (mRoundBitmapBig == null) {
					mRoundBitmapBig = createRoundBitmap(8, -1);
				}
				roundBitmap = mRoundBitmapBig;
			} else if (mRoundBorderLevel == ROUND_LEVEL_EDIT_LIGHT_8DP) {
                if (mRoundBitmapBigGray == null) {
                    mRoundBitmapBigGray = createRoundBitmap(8, Color.parseColor("#f8f8f8"));
                }
                roundBitmap = mRoundBitmapBigGray;
            } else {
                if (mRoundBitmapEdit == null) {
                    mRoundBitmapEdit = createRoundBitmap(8, Color.parseColor("#38394b"));
                }
                roundBitmap = mRoundBitmapEdit;
            }
		}

		// Each corner bitmap is pinned to its view corner using the bitmap's own width and height.
		if (!BitmapUtils.isBitmapInvalid(roundBitmap.mLeftTop)) {
			canvas.drawBitmap(roundBitmap.mLeftTop, 0, 0, null);
		}
		if (!BitmapUtils.isBitmapInvalid(roundBitmap.mLeftBottom)) {
			canvas.drawBitmap(roundBitmap.mLeftBottom, 0, getHeight() - roundBitmap.mLeftBottom.getHeight(), null);
		}
		if (!BitmapUtils.isBitmapInvalid(roundBitmap.mRightTop)) {
			canvas.drawBitmap(roundBitmap.mRightTop, getWidth() - roundBitmap.mRightTop.getWidth(), 0, null);
		}
		if (!BitmapUtils.isBitmapInvalid(roundBitmap.mRightBottom)) {
			canvas.drawBitmap(roundBitmap.mRightBottom, getWidth() - roundBitmap.mRightBottom.getWidth(),
					getHeight() - roundBitmap.mRightBottom.getHeight(), null);
		}
	}

	/**
	 * 画出四个dp角的位移，在画布上，四周白色的位置，左上角为例
	 * @param dp
	 *            圆角的大小,单位dp
	 *@return RoundBitmap
	 */
	public RoundBitmap createRoundBitmap(float dp, int bitmapColor) {
		RoundBitmap roundBitmap = new RoundBitmap();
		// Every mask is a square of this many pixels, converted from dp by DensityUtils.
		int round = DensityUtils.dpToPx(dp); // 矩形半径
		Paint paint = new Paint();
		paint.setAntiAlias(true);// 去锯齿
		// 画背景
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(bitmapColor);
		PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

		// With a border, the arc boxes are inset by the same half-stroke the border rectangle
		// uses, so the cut-out lines up with the border.
		float bdr = isDrawBorder ? mBorderValue : 0;
		roundBitmap.mLeftTop = Bitmap.createBitmap(round, round, Bitmap.Config.ARGB_8888);
		Canvas leftTopCanvas = new Canvas(roundBitmap.mLeftTop); // 创建画布
		// 上面画一个矩形
		RectF rectf = new RectF(0, 0, round, round);
		// The arc box is twice the square and centered on the square's bottom-right corner, so a
		// 90-degree pie starting at 180 degrees covers the top-left quarter circle.
		RectF arcBox = new RectF(0 + bdr, 0 + bdr, round * 2 - bdr, round * 2 - bdr);
		leftTopCanvas.drawRect(rectf, paint);
		// 在矩形上面画园，dst的圆
		paint.setColor(Color.RED);
		// SRC_OUT keeps the source only where the destination is transparent, so the pie over the
		// opaque square clears that area instead of painting red.
		paint.setXfermode(porterDuffXfermode); // 画图模式
		leftTopCanvas.drawArc(arcBox, 180, 90, true, paint);

		roundBitmap.mLeftBottom = Bitmap.createBitmap(round, round, Bitmap.Config.ARGB_8888);
		Canvas leftBottomCanvas = new Canvas(roundBitmap.mLeftBottom); // 创建画布
		// 上面画一个矩形，
		paint.setColor(bitmapColor);
		// Each new square is filled with the transfer mode removed, and the mode is set again
		// before its pie is drawn.
		paint.setXfermode(null);
		leftBottomCanvas.drawRect(rectf, paint);
		// 在矩形上面画园，dst的圆
		paint.setColor(Color.RED);
		paint.setXfermode(porterDuffXfermode);
		// Each later box is centered on the square corner that faces the view's interior:
		// bottom-left uses center (round, 0) with angles 90 to 180, top-right uses (0, round) with
		// 270 to 360, and bottom-right uses (0, 0) with 0 to 90.
		leftBottomCanvas.drawArc(new RectF(0 + bdr, -round + bdr, round * 2 - bdr, round - bdr), 90, 90, true, paint);

		roundBitmap.mRightTop = Bitmap.createBitmap(round, round, Bitmap.Config.ARGB_8888);
		Canvas rightTopCanvas = new Canvas(roundBitmap.mRightTop); // 创建画布

		paint.setColor(bitmapColor);
		paint.setXfermode(null);
		rightTopCanvas.drawRect(rectf, paint);
		paint.setColor(Color.RED);
		paint.setXfermode(porterDuffXfermode);
		rightTopCanvas.drawArc(new RectF(-round + bdr, 0 + bdr, round - bdr, round * 2 - bdr), 270, 90, true, paint);

		roundBitmap.mRightBottom = Bitmap.createBitmap(round, round, Bitmap.Config.ARGB_8888);
		Canvas rightBottomCanvas = new Canvas(roundBitmap.mRightBottom); // 创建画布
		paint.setColor(bitmapColor);
		paint.setXfermode(null);
		rightBottomCanvas.drawRect(rectf, paint);
		paint.setColor(Color.RED);
		paint.setXfermode(porterDuffXfermode);
		rightBottomCanvas.drawArc(new RectF(-round + bdr, -round + bdr, round - bdr, round - bdr), 0, 90, true, paint);
		return roundBitmap;
	}


    @SuppressLint("NewApi")
	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		// Turning the screen off clears visibility so invalidateView stops redrawing; turning it
		// on redraws at once.
		mVisible = (screenState == SCREEN_STATE_ON);
		invalidateView();
	}
    
	@SuppressLint("NewApi")
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only VISIBLE counts, so INVISIBLE and GONE both clear the flag.
		mVisible = (visibility == VISIBLE);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		mVisible = (visibility == VISIBLE);
	}

    public final boolean isVisible() {
        return mVisible;
    }

	@SuppressLint("NewApi")
	public void invalidateView() {
        if(mVisible) {
            invalidate();
        }
	}

    @Override
	public void setImageDrawable(final Drawable drawable) {
        final Drawable previousDrawable = getDrawable();
        super.setImageDrawable(drawable);
        if (drawable instanceof IAminatedDrawable) {
            // A MovieDrawable switches the view to a software layer on API 11 and later.
            if (drawable instanceof MovieDrawable) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
            Logger2.log(TAG, Logger2.enabled ? "mMeasuredDrawableId = "+mMeasuredDrawableId + ", drawable.hashCode() = "+drawable.hashCode() + ", gifview = "+hashCode()+", mVisible = "+mVisible : "");
            // The same hash as the last measured drawable means the scale and size are still
            // valid, so layout is skipped.
            if(mMeasuredDrawableId != drawable.hashCode()) {
                requestLayout();
            }
        }
        // Start, stop and display notifications run on the GifView handler thread after the
        // drawable is already set; mPaused is read when the runnable runs, so a pause set in
        // between takes effect.
        HandlerThreadPool.post(GifView.class, new Runnable() {
            @Override
            public void run() {
                if (drawable instanceof IAminatedDrawable) {
                    ((IAminatedDrawable) drawable).initView(GifView.this);
                    if (mPaused) {
                        ((Animatable) drawable).stop();
                    } else {
                        // Starting marks the view visible so that invalidateView lets redraws
                        // through.
                        mVisible = true;
                        ((Animatable) drawable).start();
                    }
                }
                // The new drawable is marked displayed before the old one is detached from its
                // callback and marked not displayed.
                notifyDrawable(drawable, true);
                if(previousDrawable != null && previousDrawable != drawable) {
                    previousDrawable.setCallback(null);
                }
                notifyDrawable(previousDrawable, false);
            }
        });
    }

	public void setDrawMovieType(int drawType) {
        this.mDrawMovieType = drawType;
    }

    /**
     * Recurses into layer drawables so that each nested IDrawable is notified; null and other
     * drawable types are ignored.
     */
    private static void notifyDrawable(Drawable drawable, boolean isDisplayed) {
		if (drawable instanceof IDrawable) {
			((IDrawable) drawable).setIsDisplayed(isDisplayed);
		} else if (drawable instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			for (int index = 0, z = layerDrawable.getNumberOfLayers(); index < z; index++) {
				notifyDrawable(layerDrawable.getDrawable(index), isDisplayed);
			}
		}
	}

	static {
		// Starts the handler thread keyed by GifView.class once, when the class loads, before any
		// view can post to it.
		HandlerThreadPool.startHandlerThread(GifView.class);
	}
}
