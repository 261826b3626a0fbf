/*
 * Frame that wraps one settings row inflated from getLayoutID and finds its name, description,
 * extra-info and right-image views. Touch on the row sets a highlight background on press and
 * clears it on release or cancel. initViews runs in the constructor, before a subclass has set its
 * own fields, so a subclass that picks its layout from a field must call reset to inflate again.
 */
package com.evrovan.valdatra.app.setting.function;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;

public class FunctionItemBaseView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

	protected ImageView rightImage;
	protected TextView nameView;
	protected TextView descriptionView;
	protected TextView extraInfoView;

	protected FunctionItem item;

	private View rootView;
	
	/**
	 * Static, so every row shares one press colour.
	 */
	private static int highlightColor = Color.rgb(220, 235, 203); 

	/**
	 * Subclasses override this to pick a layout; it is read each time initViews runs.
	 */
	public int getLayoutID(){
		return R.layout.setting_function_switch_item_layout;
	}
	
	public FunctionItemBaseView(Context context) {
		super(context);
		initViews();
	}

	public FunctionItemBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * removeAllViews drops the earlier row so the frame holds only one inflated root before
	 * initViews adds a new one.
	 */
	public void reset() {
		removeAllViews();
		initViews();
	}

	private void initViews() {
		// Inflated with no parent, so the frame's MATCH_PARENT params in addView decide its size.
		rootView = LayoutInflater.from(getContext()).inflate(getLayoutID(), null);

		nameView = (TextView) rootView.findViewById(R.id.setting_switch_item_name);
		descriptionView = (TextView) rootView.findViewById(R.id.setting_switch_item_description);
		extraInfoView = (TextView) rootView.findViewById(R.id.setting_switch_item_extra_info);
		rightImage = (ImageView) rootView.findViewById(R.id.setting_switch_item_right_image);
		// Both listeners go on the inner root, not on this frame, so each reset must attach them
		// again.
		rootView.setOnTouchListener(this);
		rootView.setOnClickListener(this);
		addView(rootView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onClick(View v) {

	}

	public void setFunctionItem(FunctionItem item) {
		this.item = item;
		nameView.setText(item.title);
		// A null or empty description hides that line, leaving only the title.
		if (TextUtils.isEmpty(item.description)) {
			descriptionView.setVisibility(View.GONE);
		} else{
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(item.description);
		}
	}

	public void setFunctionName(String functionName) {
		nameView.setText(functionName);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			v.setBackgroundColor(highlightColor);
		}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			// Clears the highlight on release or cancel.
			v.setBackgroundColor(Color.TRANSPARENT);
		}
		// Not consuming the event lets the click listener still fire after the highlight.
		return false;
	}
	
	/**
	 * Limits the description to one line, cut with an ellipsis at the end.
	 */
	public void ellipsizeDescription(){
		descriptionView.setSingleLine(true);
		descriptionView.setEllipsize(TextUtils.TruncateAt.END);
	}
}
