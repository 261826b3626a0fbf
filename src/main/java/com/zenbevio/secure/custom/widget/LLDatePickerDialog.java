package com.zenbevio.secure.custom.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * The pay screens' date dialog; the chosen date goes to their own listener type.
 */
public class LLDatePickerDialog extends DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public LLDatePickerDialog(Context context, final OnDateSetListener listener, int year, int monthOfYear,
                              int dayOfMonth) {
        super(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                listener.onDateSet(view, y, m, d);
            }
        }, year, monthOfYear, dayOfMonth);
    }
}
