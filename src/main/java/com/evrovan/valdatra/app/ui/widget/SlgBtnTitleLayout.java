/*
 * Extends the title bar by inflating a right-hand button layout into its content area. Setters
 * then change that button's listener, visibility, icon background and clickability, and set a
 * close button's listener.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sg.valdatra.R;

public class SlgBtnTitleLayout extends SlgTitleLayout {
	
	private View rightButton;

	private View closeButton;

	public SlgBtnTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The container comes from the layout built by the superclass constructor, so this lookup
		// only works after super returns.
		RelativeLayout parent = (RelativeLayout) this.findViewById(R.id.title_content_layout);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.slg_title_btn_layout,parent);
		
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.slgTitle);
		// The attribute at index 0 of slgTitle, when set, becomes the icon's background; otherwise
		// the inflated default stays.
		Drawable resId = a.getDrawable(0);
		if (resId != null) {
			this.findViewById(R.id.title_right_btn_ico).setBackgroundDrawable(
					resId);
		}
		a.recycle();

		// Cached once after inflation; each setter below uses these references directly.
		rightButton = this.findViewById(R.id.title_right_btn);
		closeButton = this.findViewById(R.id.close_btn);
	}

	public void setOnBtnClickListener(View.OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}
	
	public void setBtnVisibility(int visibility){
		rightButton.setVisibility(visibility);
	}
	
	public void setBtnBackground(int resId){
		this.findViewById(R.id.title_right_btn_ico).setBackgroundResource(resId);
	}

	public void setBtnClickable(boolean able) {
		rightButton.setClickable(able);
	}

	public void setCloseOnClickListener(View.OnClickListener l) {
		closeButton.setOnClickListener(l);
	}
	
}
