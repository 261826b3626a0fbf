/*
 * Shows a frameless, cancelable dialog with a text field and cancel and confirm buttons for
 * entering a custom tag. The typed text is saved under the "input" key when state is saved and is
 * put back when the view is rebuilt. Confirm passes the trimmed text and this fragment's tag to
 * the host activity through NumTypeListener.
 */
package com.dramelix.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;

public class CustomNumTypeDlgFragment extends DialogFragment 
implements View.OnClickListener {
	private EditText inputField;
	public static CustomNumTypeDlgFragment newInstance() {
		CustomNumTypeDlgFragment f = new CustomNumTypeDlgFragment();

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCancelable(true);

		
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.customDialog);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dlg_custom_numtype, container, false);
		
		inputField = (EditText)v.findViewById(R.id.edittext);
		
		((TextView)v.findViewById(R.id.cancel)).setOnClickListener(this);
		((TextView)v.findViewById(R.id.confirm)).setOnClickListener(this);
		// savedInstanceState is null on first creation, so the field starts empty; after a
		// recreation it gets back the text stored by onSaveInstanceState.
		if (savedInstanceState!=null){
			inputField.setText(savedInstanceState.getCharSequence("input"));
		}

		return v;
	}

	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putCharSequence("input", inputField.getText());
	}


	@Override
	public void onDestroyView() {
		// While the instance is retained, clearing the dismiss message stops the dialog from being
		// dismissed as its view is torn down and rebuilt.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
	public static class NumTypeItem
	{
		public int typeId;
		public String label;
		
		public NumTypeItem(int id,String title)
		{
			typeId=id;
			label=title;
		}
		
	}
	
	public interface NumTypeListener {
		/**
		 * This method will be invoked when a custom tag has been entered.
		 */
		public void onCustomTagInput(String id, boolean isAlive, String label );
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.cancel:
			dismiss();
			break;
		case R.id.confirm:
			String input=inputField.getEditableText().toString();
			Context c=inputField.getContext();
			// Blank or whitespace-only text shows a long toast and keeps the dialog open.
			// Otherwise the host activity is cast to NumTypeListener, so a host that does not
			// implement it throws ClassCastException. The listener receives the tag as the id,
			// false for isAlive, and the trimmed text.
			if (input==null || input.trim().length()==0)
				Toast.makeText(c, "自定义标签不能为空", Toast.LENGTH_LONG).show();
			else{
				((NumTypeListener)getActivity()).onCustomTagInput(getTag(), false, input.trim());
				dismiss();
			}
			break;
		
		}
	
	}


}
