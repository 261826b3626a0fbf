package com.evrovan.valdatra.app.compenstate;

import android.view.View;

/** The submit button: sends the claim. */
final class FeedbackClickListener implements View.OnClickListener {
    private final CompenstateActivity activity;

    FeedbackClickListener(CompenstateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitFeedback();
    }
}
