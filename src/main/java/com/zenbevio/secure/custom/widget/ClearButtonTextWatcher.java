package com.zenbevio.secure.custom.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/** Shows the clear button of an input box while it holds text. */
class ClearButtonTextWatcher implements TextWatcher {
    private final LLInputEditText editText;
    private final Context context;

    ClearButtonTextWatcher(LLInputEditText editText, Context context) {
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
        if (editText.isFocused()) {
            editText.setEditTextDrawable(context);
        }
    }
}
