/*
 * Compound guide page: the constructor inflates a layout with an image and an entry area into this
 * frame, and the host screen then picks each page's picture through setGuideImg.
 */
package com.evrovan.valdatra.app.ui.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sg.valdatra.R;

public class GuidItemView extends FrameLayout {

	private ImageView guideImage;
	private LinearLayout enterView;
	private OnClickListener clickListener;
	
	public GuidItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this frame as the root attaches the layout's views as children, which is what
		// lets the findViewById lookups below find them.
		inflater.inflate(R.layout.chat_guide_view_layout, this);
		
		guideImage = (ImageView) findViewById(R.id.guide_img);
		enterView = (LinearLayout) findViewById(R.id.guide_enter_view);
	}

	public void setGuideImg(int resId) {
		guideImage.setBackgroundResource(resId);
	}
	
	private OnClickListener forwardClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(clickListener != null) {
				clickListener.onClick(v);
			}
		}
	};
}
