/*
 * Clickable frame that inflates a title text and an image over a button background. The title
 * comes from styleable index 1 and the image from index 0, and both can be changed later through
 * the setters. Subclasses use titleView and imageView directly.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;

public class SlgImgTitleButton extends FrameLayout {
	
	protected TextView titleView = null;
	protected ImageView imageView = null;
	
	public SlgImgTitleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.slg_img_title_btn, this);
		setClickable(true);
		setBackgroundResource(R.drawable.slg_btn_bg);
		titleView = (TextView)findViewById(R.id.slg_img_title);
		imageView = (ImageView)findViewById(R.id.slg_img_title_img);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlgImgTitleButton);
		// A missing title attribute leaves the text empty; a missing drawable skips setImg, so the
		// layout's own image stays.
		setTitle(ta.getString(1));
		Drawable drawable = ta.getDrawable(0);
		if (drawable != null) {
			setImg(drawable);
		}

		ta.recycle();
	}
	
	/**
	 * Both top-line variants are hidden so neither line style remains.
	 */
	public void hideTopLines() {
		findViewById(R.id.slg_img_title_top_line).setVisibility(View.GONE);
		findViewById(R.id.slg_img_title_top_line_new_style).setVisibility(View.GONE);
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void setTitleSize(float size) {
		titleView.setTextSize(size);
	}

	/**
	 * Delegates with null attributes, so the inflation, background and clickable setup still
	 * apply.
	 */
	public SlgImgTitleButton(Context context) {
		this(context, null);
	}

	public void setImg(int id) {
		setImg(getResources().getDrawable(id));
	}

	public void setImg(Drawable drawable) {
		imageView.setBackgroundDrawable(drawable);
	}

	public void setImgVisibility(int visibility) {
		imageView.setVisibility(visibility);
	}
	
	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	/** The plain look of a text button: no picture and no top line. */
	public void initStyle() {
		hideTopLines();
		setImgVisibility(View.GONE);
	}
}
