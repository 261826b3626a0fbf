package com.zenbevio.secure.custom.widget;

import android.content.Context;

/**
 * The valid-date dialog of a credit card: only the year and month of the chosen date are used.
 */
public class LLCustomerDatePickerDialog extends LLDatePickerDialog {

    public LLCustomerDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
                                      int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
        getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
    }
}
