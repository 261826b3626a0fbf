/*
 * Shows a bitmap as the view's background and lays a linear gradient over it, fading from
 * gradientColor to transparent across one third of the view from the chosen edge. onSizeChanged
 * builds the shader from the current size and direction. onDraw paints that shader over the whole
 * canvas, but only while fading is enabled and a shader exists.
 */
package com.dramelix.util.colorart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Enhanced image view with optional fading at edges.
 */
public class FadingImageView extends ImageView {
  private final Paint paint = new Paint();
  private boolean fadeEnabled = true;
  private int gradientColor;
  private Shader gradient;
  private GradientDirection direction = GradientDirection.LEFT;

  public enum GradientDirection {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
  }

  public FadingImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FadingImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setImageBitmap(Bitmap bitmap) {
    // The bitmap becomes the background instead of the ImageView's own drawable, so it is drawn
    // beneath whatever onDraw paints. super is not called, so any image drawable already set stays
    // unchanged.
    setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The shader is computed only here, from the fields as they are at this moment, so it matches
    // the latest size and direction.
    if (direction == GradientDirection.LEFT) {
      // Example: with w=300 the gradient runs from x=0 in full colour to x=100, where it is
      // transparent. CLAMP keeps everything right of 100 transparent, so the image shows through.
      gradient = new LinearGradient(0, h, w / 3, h, gradientColor, Color.TRANSPARENT, Shader.TileMode.CLAMP);
    } else if (direction == GradientDirection.RIGHT) {
      gradient = new LinearGradient((w * 2 / 3), h, w, h, Color.TRANSPARENT, gradientColor, Shader.TileMode.CLAMP);
    } else if (direction == GradientDirection.TOP) {
      // Both points share x = w, so only y varies and the fade is vertical, covering the top
      // third.
      gradient = new LinearGradient(w, 0, w, h / 3, gradientColor, Color.TRANSPARENT, Shader.TileMode.CLAMP);
    } else { // GradientDirection.BOTTOM
      gradient = new LinearGradient(w, (h * 2 / 3), w, h, Color.TRANSPARENT, gradientColor, Shader.TileMode.CLAMP);
    }
  }

  /**
   * Enable/disable fading.
   */
  public void setFadeEnabled(boolean fadeEnabled) {
    this.fadeEnabled = fadeEnabled;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // gradient stays null until the first size change, so nothing is overlaid before layout.
    if (gradient != null && fadeEnabled) {
      paint.setShader(gradient);
      // drawPaint fills the entire canvas with the shader; where the clamped colour is transparent
      // the underlying image is untouched.
      canvas.drawPaint(paint);
    }
  }
}
