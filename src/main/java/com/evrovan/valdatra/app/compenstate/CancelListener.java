package com.evrovan.valdatra.app.compenstate;

import android.content.DialogInterface;

/** Cancelling the progress dialog cancels the claim being sent. */
final class CancelListener implements DialogInterface.OnCancelListener {
    private final CompenstateActivity activity;

    CancelListener(CompenstateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.pendingRequest != null) {
            activity.pendingRequest.cancel(true);
        }
        activity.clearPendingRequest();
    }
}
