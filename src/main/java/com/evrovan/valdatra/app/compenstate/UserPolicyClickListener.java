package com.evrovan.valdatra.app.compenstate;

import android.view.View;

/** The policy link: opens the compensation agreement. */
final class UserPolicyClickListener implements View.OnClickListener {
    private final CompenstateActivity activity;

    UserPolicyClickListener(CompenstateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openUserPolicy();
    }
}
