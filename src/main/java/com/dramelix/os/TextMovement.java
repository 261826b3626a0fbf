package com.dramelix.os;

import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;

/**
 * The cursor movement of the contact picker's search box: taps and arrow keys move the cursor
 * through the text, chips included, as in any editable text.
 */
public class TextMovement extends ArrowKeyMovementMethod {

	private static TextMovement instance;

	public static MovementMethod getInstance() {
		if (instance == null) {
			instance = new TextMovement();
		}
		return instance;
	}
}
