package com.evrovan.valdatra.app.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;

/**
 * An Activity shown as a dialog: a title, a text and an OK and a cancel button. Subclasses fill the
 * texts in onCreate and hook onOk/onCancel; both buttons close the screen.
 */
public class ValdatraActivityDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.valdatra_activity_dialog);
		findViewById(R.id.activity_dialog_ok).setOnClickListener(this);
		findViewById(R.id.activity_dialog_cancel).setOnClickListener(this);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		TextView view = (TextView) findViewById(R.id.activity_dialog_title);
		if (view != null) {
			view.setText(title);
		}
	}

	protected void setContent(String content) {
		((TextView) findViewById(R.id.activity_dialog_content)).setText(content);
	}

	protected void setOkText(String text) {
		((TextView) findViewById(R.id.activity_dialog_ok)).setText(text);
	}

	protected void setCancelText(String text) {
		((TextView) findViewById(R.id.activity_dialog_cancel)).setText(text);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_dialog_ok) {
			onOk();
		} else {
			onCancel();
		}
		finish();
	}

	protected void onOk() {
	}

	protected void onCancel() {
	}
}
