package com.zenbevio.secure.custom.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/** Keeps the drop-down icon of a choice input in place as its text changes. */
class SpinnerTextWatcher implements TextWatcher {
    private final LLInputSpinnerEditText editText;
    private final Context context;

    SpinnerTextWatcher(LLInputSpinnerEditText editText, Context context) {
        this.editText = editText;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        editText.setEditTextDrawable(context);
    }
}
