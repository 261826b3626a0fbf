/*
 * Wraps a layout with one text field into a reusable view, and exposes that field's hint and text
 * as plain strings.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.sg.valdatra.R;

public class ContactEditView extends FrameLayout {
	private EditText editText;
	public ContactEditView(Context context) {
		super(context);
		initView(context);
	}
		
	public ContactEditView(Context context, AttributeSet attr) {
		super(context, attr);
		initView(context);
	}

	/**
	 * Both constructors call this, so editText is set before any setter or getText can run.
	 */
	private void initView(Context context){ 
		LayoutInflater inflater = (LayoutInflater) 
				   context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.contact_edit_layout, this);
		editText = (EditText)findViewById(R.id.edit_name);
		
	}
	
	//set edit view's hint 
	public void setHint(String text){
		editText.setHint(text);
	}
	
	//get edit text
	public String getText(){
		// Returns the text untrimmed, exactly as typed.
		return editText.getText().toString();
	}
	
	//set text of editText in viewitem
	public void setText(String text){
		 editText.setText(text);
	 }
}
