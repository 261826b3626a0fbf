/*
 * Shows the common dialog layout and reads a style number from the launching intent into
 * dialogStyle.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.sg.valdatra.R;

public class CommonDialogActivity extends Activity implements OnClickListener{

	private int dialogStyle = 0;
	
	private String[] itemLabels = new String[]{};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intentF = this.getIntent();
		// Falls back to 0 when the intent has no "key_dialog_style" extra, the same value as the
		// field's initial one.
		dialogStyle = intentF.getIntExtra("key_dialog_style", 0);
		setContentView(R.layout.common_dialog_layout);
		
		switch(dialogStyle){
		}
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		}
	}
}
