/*
 * A list row on CommonLRItemLayout. The left column stacks the base title view above a grey
 * subtitle. The right column gets a green text label the first time the right text or its
 * visibility is set. A view inflated from search_result_more is then added to the item itself,
 * after the two columns.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class PinListItem extends CommonLRItemLayout {

	private LinearLayout leftContent = null;
	private LinearLayout rightContent = null;	
	private TextView subTitleText = null;
	private TextView rightText = null;
	private LinearLayout moreLayout = null;

	public PinListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public PinListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initViews(){
		leftContent = new LinearLayout(getContext());
		leftContent.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
		// The title and the subtitle share leftParams, so both fill the column's width.
		createTitleCtrl(getContext(), leftContent, leftParams);
		
		subTitleText = new TextView(getContext());
		subTitleText.setTextSize(16);
		subTitleText.setTextColor(getContext().getResources().getColor(R.color.slg_list_font_color_light));
		leftContent.addView(subTitleText, leftParams);
		
		rightContent = new LinearLayout(getContext());
		
		setLeftContent(leftContent);
		setRightContent(rightContent);
		
		moreLayout = new LinearLayout(getContext());
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_result_more, moreLayout);				
		addView(moreLayout);
	}
	
	public void setSubTitle(CharSequence text) {
		subTitleText.setText(text);
	}	
	
	public void setRightText(CharSequence text) {
		getRightTextView().setText(text);
	}
	
	public void setRightTextVisisbility(int visibility) {
		getRightTextView().setVisibility(visibility);
	}
	
	/**
	 * Creates the 16sp green label in the right column on first use. Because of this,
	 * setRightTextVisisbility also creates the label if it does not exist yet.
	 */
	private TextView getRightTextView() {
		if(rightText==null) {
			rightText = new TextView(getContext());
			rightText.setTextSize(16);
			rightText.setTextColor(Color.parseColor("#2E7900"));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightContent.addView(rightText, layoutParams);
		}
		return rightText;
	}
}
