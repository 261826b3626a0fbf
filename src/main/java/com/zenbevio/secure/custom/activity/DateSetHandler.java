package com.zenbevio.secure.custom.activity;

import android.widget.DatePicker;

import com.zenbevio.secure.custom.widget.LLDatePickerDialog;

/** Writes the valid date chosen in the date dialog as YYYYMM. */
class DateSetHandler implements LLDatePickerDialog.OnDateSetListener {
	private final LLBindCardDetail activity;

	DateSetHandler(LLBindCardDetail activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		int month = monthOfYear + 1;
		activity.validDateInput.setText(year + (month < 10 ? "0" : "") + month);
	}
}
