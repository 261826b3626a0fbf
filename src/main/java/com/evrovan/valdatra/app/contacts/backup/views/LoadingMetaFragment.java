/*
 * Decides whether backup metadata can be loaded, then loads it. loadData checks network
 * connectivity, then login state, then both contact permissions. A failure of either of the first
 * two checks renders an error tip through showError. Missing permissions still lead to a load,
 * with that flag passed to FeedLoader.loadItem. The loader's answer is posted into syncResult on
 * the activity-scoped ContactBackupViewModel, which the activity observes to swap in the info view
 * or show an error here.
 */
package com.evrovan.valdatra.app.contacts.backup.views;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.contacts.backup.BackupContentView;
import com.evrovan.valdatra.app.contacts.backup.BackupResultCallback;
import com.evrovan.valdatra.app.contacts.backup.ContactBackupViewModel;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.contact.FeedLoader;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.passport.PassportManager;
import com.evrovan.valdatra.framework.passport.PassportService2;

public class LoadingMetaFragment extends Fragment implements BackupContentView {

    View rootView;

    BackupResultCallback callback;

    LoadingEmptyTipView tipView;

    View authGuideView;

    View loadingBgView;

    ProgressBar loadingProgress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before returning because the activity posts loadData right after the
        // transaction.
        rootView = inflater.inflate(R.layout.network_failure_layout, null);
        bindViews();
        return rootView;
    }

    @Override
    public void loadData() {
        NetworkMonitor networkService = ServiceLocator.getInstance().getService(NetworkMonitor.class);
        // Network is checked before login, so a user who is offline and also logged out sees the
        // network error.
        if (!networkService.getNetworkStatus().isConnected()) {
            showError(ErrorType.Error_NetworkFailure);
            return;
        }

        PassportService2 passportService2 = ServiceLocator.getInstance().getService(PassportService2.class);
        if (!passportService2.isLoggedIn()) {
            showError(ErrorType.Error_NotLogin);
            return;
        }

        // Both read and write must be granted. Example: with only read granted, loadContacts runs
        // with true as its permissionDenied flag and still loads.
        int readPermission = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);
        int writePermission = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS);
        if (readPermission == PermissionChecker.PERMISSION_GRANTED && writePermission == PermissionChecker.PERMISSION_GRANTED) {
            loadContacts(false);
        } else {
            loadContacts(true);
        }
    }

    @Override
    public void showError(ErrorType errorType) {
        // Clears the permission guide and loading background first, so only the chosen error's
        // views show; showEmpty at the end displays the tip for every type.
        authGuideView.setVisibility(View.GONE);
        loadingBgView.setVisibility(View.INVISIBLE);

        switch (errorType) {
            case Error_NotLogin:
                tipView.setImg(getResources().getDrawable(R.drawable.noresult_wangzai_logo));
                tipView.setDetail(getResources().getString(R.string.not_login));
                tipView.showButton("立即登陆", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportService2 passportService2 = ServiceLocator.getInstance().getService(PassportService2.class);
                        passportService2.login(getActivity(), new PassportManager.LoginListener() {
                            @Override
                            public void onComplete(boolean isLogin) {}

                            @Override
                            public void onLoginSuccess(String s) {
                                // A successful login reruns every check, starting from the network
                                // test.
                                loadData();
                            }

                            @Override
                            public void onError(String s) {

                            }
                        });
                    }
                });
                break;
            case Error_NetworkFailure:
                tipView.setImg(getResources().getDrawable(R.drawable.noresult_wangzai_logo));
                tipView.setDetail(getResources().getString(R.string.network_failure));
                tipView.showButton("再次刷新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reruns the full check sequence, not only the network test.
                        loadData();
                    }
                });
                break;
            case Error_ContactPermissionDenied:
                tipView.setImg(getResources().getDrawable(R.drawable.noresult_wangzai_logo));
                tipView.setDetail(getResources().getString(R.string.no_contact_auth));
                // Permission errors get no button; the guide view is shown in its place.
                tipView.hideButton();
                authGuideView.setVisibility(View.VISIBLE);
                break;
        }
        tipView.showEmpty();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }


    @Override
    public void setCallback(BackupResultCallback callback) {
        this.callback = callback;
    }

    private void bindViews() {
        tipView = rootView.findViewById(R.id.loading);
        authGuideView = rootView.findViewById(R.id.authGuide);
        // Guide and spinner start hidden; showError and loadContacts reveal them.
        authGuideView.setVisibility(View.GONE);

        loadingBgView = rootView.findViewById(R.id.loading_bg);

        loadingProgress = rootView.findViewById(R.id.loading_progress);
        loadingProgress.setVisibility(View.GONE);
    }

    private void loadContacts(final boolean permissionDenied) {
        loadingProgress.setVisibility(View.VISIBLE);
        ServiceLocator.getInstance().getService(FeedLoader.class).loadItem(getContext(), new FeedLoader.ItemCallback() {
            @Override
            public void onItem(FeedLoader.RelativeTime time, boolean denied) {
                // The fragment may be detached by the time the loader answers; with no activity
                // there is no view model to update, so the result is dropped.
                if (getActivity() == null)
                    return;

                loadingProgress.setVisibility(View.GONE);
                // denied maps to a null syncResult, which the activity handles by calling
                // showError on this fragment with the network-failure type.
                if (denied) {
                    ViewModelProviders.of(getActivity()).get(ContactBackupViewModel.class).setSyncResult(null);
                } else {
                    ViewModelProviders.of(getActivity()).get(ContactBackupViewModel.class).setSyncResult(time);
                }
            }
        }, permissionDenied);
    }
}
