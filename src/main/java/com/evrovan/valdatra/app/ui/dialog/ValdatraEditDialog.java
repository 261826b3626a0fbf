package com.evrovan.valdatra.app.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sg.valdatra.R;

/**
 * Asks for one line of text. Extras: "title", "hint", "EmptyTip" and "lengthTip" (toasts for an empty
 * or too long text); the intent's flags hold the longest text allowed. OK returns the text as the
 * result intent's action.
 */
public class ValdatraEditDialog extends ValdatraActivityDialog {
	public static final String OPTION_EXTRA = "option";

	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setTitle(intent.getStringExtra("title"));
		findViewById(R.id.activity_dialog_content).setVisibility(View.GONE);
		input = (EditText) findViewById(R.id.activity_dialog_input);
		input.setVisibility(View.VISIBLE);
		input.setHint(intent.getStringExtra("hint"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.activity_dialog_ok) {
			finish();
			return;
		}
		String text = input.getText().toString().trim();
		int maxLength = getIntent().getFlags();
		if (TextUtils.isEmpty(text)) {
			ToastManager.getInstance().show(getIntent().getStringExtra("EmptyTip"));
		} else if (maxLength > 0 && text.length() > maxLength) {
			ToastManager.getInstance().show(getIntent().getStringExtra("lengthTip"));
		} else {
			setResult(RESULT_OK, new Intent(text));
			finish();
		}
	}
}
