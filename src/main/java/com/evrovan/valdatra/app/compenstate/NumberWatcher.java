package com.evrovan.valdatra.app.compenstate;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps CompenstateActivity's hasNumber up to date and the submit button with it. */
final class NumberWatcher implements TextWatcher {
    private final CompenstateActivity activity;

    NumberWatcher(CompenstateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.hasNumber = s.toString().trim().length() > 0;
        activity.updateFeedbackButton();
    }
}
