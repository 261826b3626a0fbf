/*
 * EditText subclass that layout XML can inflate through its (Context, AttributeSet) constructor.
 * Its selection hook does nothing but call the superclass.
 */
package com.evrovan.valdatra.message.presentation.recipient;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class RecipientEditText extends EditText {

	public RecipientEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
	}

}
