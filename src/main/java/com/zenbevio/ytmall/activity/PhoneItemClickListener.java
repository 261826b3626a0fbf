package com.zenbevio.ytmall.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zenbevio.ytmall.util.ValidateUtil;

/** The number picked among a contact's numbers becomes the number to top up. */
class PhoneItemClickListener implements AdapterView.OnItemClickListener {
	private final YT_Main activity;

	PhoneItemClickListener(YT_Main activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.phoneInput.setText(ValidateUtil.cleanPhoneNumber(activity.phoneNumbers.get(position)));
		activity.selectDialog.dismiss();
	}
}
