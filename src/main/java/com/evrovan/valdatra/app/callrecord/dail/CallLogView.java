/*
 * Inflates one call-log result row and passes text, an icon background and an arrow click listener
 * into its child views. The info line and the mark layout take turns: showInfo and showMark each
 * show one and hide the other. The down holder and bottom line are also paired, so a row shows
 * either the gap under it or its divider.
 */
package com.evrovan.valdatra.app.callrecord.dail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class CallLogView extends LinearLayout {
	private TextView numberText;
	private TextView infoText;
	private TextView lastCallTimeText;
	private ImageView statusIcon;
	private LinearLayout markLayout;
	private TextView markPreText;
	private TextView markSuffText;
	private ImageView arrowIcon;
	private View bottomLine;
	private View downHolder;

	public CallLogView(Context c) {
		super(c);
		// The layout is inflated into this view itself, so each findViewById below must run after
		// this call.
		inflate(c, R.layout.dail_calllog_view, this);

		numberText = (TextView) findViewById(R.id.dail_match_number);
		infoText = (TextView) findViewById(R.id.log_info);
		lastCallTimeText = (TextView) findViewById(R.id.dail_last_call_time);
		statusIcon = (ImageView) findViewById(R.id.dail_status);
		markLayout = (LinearLayout) findViewById(R.id.log_mark);
		markSuffText = (TextView) findViewById(R.id.log_mark_suff);
		markPreText = (TextView) findViewById(R.id.log_mark_pre);
		arrowIcon = (ImageView) findViewById(R.id.arrow);
		bottomLine = findViewById(R.id.bottom_line);
		downHolder = findViewById(R.id.down_holder);
	}

	public void setNumber(CharSequence number) {
		numberText.setText(number);
	}

	public void setNumberInfo(CharSequence text) {
		infoText.setText(text);
	}

	/**
	 * The resource becomes the background, not the image source, so it is stretched to the view's
	 * bounds.
	 */
	public void setDailStatus(int resId) {
		statusIcon.setBackgroundResource(resId);
	}

	public void setLastDailTime(CharSequence text) {
		lastCallTimeText.setText(text);
	}

	public void showInfo() {
		infoText.setVisibility(VISIBLE);
		markLayout.setVisibility(GONE);
	}

	public void showMark() {
		infoText.setVisibility(GONE);
		markLayout.setVisibility(VISIBLE);
		// postInvalidate asks for a redraw after the swap and may be called from any thread.
		this.postInvalidate();
	}

	public void setMarkSuff(CharSequence text) {
		markSuffText.setText(text);
	}

	public void setMarkPre(CharSequence text) {
		markPreText.setText(text);
	}

	public void setArrowClicked(OnClickListener listener) {
		arrowIcon.setOnClickListener(listener);
	}
	
	public void showDownHolder(){
		downHolder.setVisibility(VISIBLE);
		// INVISIBLE keeps the divider's space reserved, unlike GONE.
		bottomLine.setVisibility(INVISIBLE);
	}
	
	public void hideDownHolder(){
		downHolder.setVisibility(GONE);
		bottomLine.setVisibility(VISIBLE);
	}
}
