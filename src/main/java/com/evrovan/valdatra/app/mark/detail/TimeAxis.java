/*
 * Draws one segment of a vertical timeline: a white background, a grey dot at the centre and a
 * grey bar 4 pixels wide through it, whose extent setPosition chooses. The rect and paint fields
 * are reused on every draw.
 */
package com.evrovan.valdatra.app.mark.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class TimeAxis extends View {

    private Rect rect = new Rect();
    private Paint paint = new Paint();
    private int position;

    public TimeAxis( Context context, AttributeSet attrs ) {
        super( context, attrs );
        // Ensures onDraw runs for this view.
        this.setWillNotDraw( false );
        position = 1;
    }

    public final void setPosition( int pos ) {
        position = pos;
        // invalidate schedules a redraw, so the new extent shows on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw( canvas );
        canvas.drawColor( Color.parseColor( "#FFFFFF" ) );
        paint.setColor( Color.parseColor( "#c8c8c8" ) );
        final float width = getWidth();
        final float height = getHeight();
        final float centerWidth = width / 2;
        final float centerHeight = height / 2;
        canvas.drawCircle( centerWidth, centerHeight, 6f, paint );
        paint.setStyle( Paint.Style.FILL );
        final int left = (int) ( centerWidth - 2 );
        final int right = (int) ( centerWidth + 2 );
        // For a 40 by 100 view the dot sits at (20, 50) with radius 6 and the bar spans x 18 to
        // 22. Position 1 spans y 0 to 100, 2 spans y 50 to 100, and 3 spans y 0 to 50. Any other
        // value reuses the previous rect, which starts empty.
        switch( position ) {
            case 1:
                rect.set( left, 0, right, (int) height );
                break;
            case 2:
                rect.set( left, (int) centerHeight, right, (int) height );
                break;
            case 3:
                rect.set( left, 0, right, (int) centerHeight );
                break;
        }
        canvas.drawRect( rect, paint );
    }
}
