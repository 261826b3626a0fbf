/*
 * Inflates one contact search row with name, number, optional region and category fields, an arrow
 * that takes a click listener from the caller, and a spacer. The category block hides itself for
 * empty text, and the region field is shown by setRegion and hidden by hideRegion. As in the
 * call-log row, showDownHolder and hideDownHolder switch between a gap under the row and its
 * divider.
 */
package com.evrovan.valdatra.app.callrecord.dail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class ContactView extends LinearLayout {
	private TextView nameText;
	private TextView numberText;
	private TextView regionText;
	private TextView categoryText;
	private View categoryLayout;
	private View categorySep;
	private View	arrowView;
	private View spaceHolder;
	
	private View bottomLine;
	private View downHolder;
	
	/**
	 * Null or empty text hides the whole category block and leaves the separator as it was;
	 * otherwise the text is set and the separator shows only when showLine is true.
	 */
	public void setCategory(String category,boolean showLine){
		if(TextUtils.isEmpty(category)){
			categoryLayout.setVisibility(GONE);
		}else{
			categoryText.setText(category);
			categoryLayout.setVisibility(VISIBLE);
			categorySep.setVisibility(showLine?VISIBLE:GONE);
		}
	}
	
	public ContactView(Context c){
		super(c);
		inflate(c, R.layout.dail_contact_view, this);
		
		nameText = (TextView) findViewById(R.id.dail_name);
		numberText = (TextView) findViewById(R.id.dail_number);
		regionText = (TextView) findViewById(R.id.dail_region);
		categoryText = (TextView)findViewById(R.id.cat);
		categoryLayout = findViewById(R.id.cat_layout);
		categorySep = findViewById(R.id.cat_sep);
		arrowView = findViewById(R.id.arrow);
		
		spaceHolder = findViewById(R.id.space_holder);
		bottomLine = findViewById(R.id.bottom_line);
		downHolder = findViewById(R.id.down_holder);
	}
	
	public void setDailName(CharSequence text){
		nameText.setText(text);
	}
	
	public void setDailNumber(CharSequence text){
		numberText.setText(text);
	}
	
	public void setRegion(CharSequence text){
		// Setting a region also makes the field visible again after an earlier hideRegion.
		regionText.setVisibility(VISIBLE);
		regionText.setText(text);
	}
	
	public void setArrowClicked(OnClickListener clickListener){
		arrowView.setOnClickListener(clickListener);
	}
	
	public void hideRegion(){
		regionText.setVisibility(GONE);
	}
	
	public void showDownHolder(){
		downHolder.setVisibility(VISIBLE);
		bottomLine.setVisibility(INVISIBLE);
	}
	
	public void hideDownHolder(){
		downHolder.setVisibility(GONE);
		bottomLine.setVisibility(VISIBLE);
	}
	
	public void setSpaceHolderVisible(boolean visible){
		spaceHolder.setVisibility(visible?VISIBLE:GONE);
	}
}
