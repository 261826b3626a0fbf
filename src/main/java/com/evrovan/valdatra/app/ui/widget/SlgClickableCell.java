/*
 * Inflates a single-title cell and handles its own touches: pressing fills #f5f5f5 behind the
 * children, and lifting the finger clears the fill and calls the stored click listener. Because
 * setOnClickListener only stores the listener, it is reached through this class's onTouchEvent
 * rather than the framework's click handling.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class SlgClickableCell extends FrameLayout {
	
	private TextView titleView;
	private int backgroundColor=android.graphics.Color.TRANSPARENT;
	private static int shadeMinValue=153;
	private static int shadeMaxValue=206;
	private static int shadeStep=1;
	private View.OnClickListener clickListener;

	public SlgClickableCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		// View groups skip their own drawing by default; clearing that flag lets the fill painted
		// in draw show.
		setWillNotDraw(false);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.slg_clickable_cell_layout, this);
		this.titleView=(TextView)findViewById(R.id.tv_title);
		initAttributes(context,attrs);
	}
	public void setCellText(String text)
	{
	  titleView.setText(text);	
	}
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Not passed to super, so the framework's own click path has no listener.
		this.clickListener=listener;
		
	}
	@Override
	public void draw(Canvas canvas) {
		// Painted before super.draw so the fill sits under the children.
		canvas.drawColor(backgroundColor);
		super.draw(canvas);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			backgroundColor=Color.parseColor("#f5f5f5");
			break;
		case MotionEvent.ACTION_UP:
			// Any release counts as a click, wherever the finger ends; only a cancel clears the
			// fill without one.
			backgroundColor=android.graphics.Color.TRANSPARENT;
			notifyClick();
			break;
		case MotionEvent.ACTION_CANCEL:
			backgroundColor=android.graphics.Color.TRANSPARENT;
			break;
		}
		invalidate();
		return true;
		
	}
	private void notifyClick()
	{
		if(clickListener!=null)
		{
			clickListener.onClick(this);
		}
	}
	private void initAttributes(Context context, AttributeSet attrs)
	{

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickableCell);
      
        String text = a.getString(0);
        if(!TextUtils.isEmpty(text)) {
            setCellText(text);
        }
       
        
        a.recycle();
	}

}
