package com.zenbevio.secure.custom.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/** Keeps an id input in upper case (the check character X) and its icons in place. */
class CardIdTextWatcher implements TextWatcher {
    private final LLInputCardIdEditText editText;
    private final Context context;

    CardIdTextWatcher(LLInputCardIdEditText editText, Context context) {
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
        int x = s.toString().indexOf('x');
        if (x >= 0) {
            s.replace(x, x + 1, "X");
        }
        editText.setEditTextDrawable(context);
    }
}
