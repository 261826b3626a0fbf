/*
 * Fills a translucent white circle centred in the view, with its radius set by the shorter side so
 * it never spills past the bounds.
 */
package com.evrovan.valdatra.app.mark.mini.circle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BgCircleView extends View {
	
	private Paint paint;
	
	public BgCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAlpha(120);
		paint.setAntiAlias(true);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		// For a 200x150 view the radius is 75 and the centre is (100, 75).
		int radius = Math.min(width, height) / 2;
		canvas.drawCircle(width / 2, height / 2, radius, paint);
	}

}
