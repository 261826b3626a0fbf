package com.evrovan.valdatra.message.presentation.message;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;

import java.util.ArrayList;

/**
 * Asks for one name and saves the number of AddContactIntent.NUMBER_TO_ADD under it as a new
 * contact; the result is RESULT_OK with key_confirm_result once it is stored.
 */
public class SingleInputActivity extends Activity {
	private String number;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_input_activity);
		number = getIntent().getStringExtra(AddContactIntent.NUMBER_TO_ADD);
		((TextView) findViewById(R.id.single_input_number)).setText(number);
		input = (EditText) findViewById(R.id.single_input_edit);
		findViewById(R.id.single_input_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(input.getText().toString().trim());
			}
		});
		findViewById(R.id.single_input_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void save(String name) {
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
			ToastManager.getInstance().show(R.string.single_input_empty);
			return;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, number)
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		try {
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.getInstance().show(R.string.single_input_failed);
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("key_confirm_result", true));
		finish();
	}
}
