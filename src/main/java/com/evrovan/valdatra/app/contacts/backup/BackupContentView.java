/*
 * Contract shared by the backup screen's content fragments: the activity swaps them in, loads
 * their data and reports errors.
 */
package com.evrovan.valdatra.app.contacts.backup;

import android.support.v4.app.Fragment;

public interface BackupContentView {
    void loadData();

    void setCallback(BackupResultCallback callback);

    enum ErrorType {
        Error_NetworkFailure,
        Error_NotLogin,
        Error_ContactPermissionDenied
    }

    void showError(ErrorType errorType);

    Fragment getFragment();
}
