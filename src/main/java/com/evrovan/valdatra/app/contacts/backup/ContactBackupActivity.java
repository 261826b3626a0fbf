/*
 * Hosts the contact backup screen and swaps a loading view and an info view in one container. Each
 * resume records an access flag and shows the loading view, which checks the preconditions and
 * posts metadata into ContactBackupViewModel. A non-null syncResult swaps in the info view, and a
 * null one makes the loading view show a network error. When the info view sets permissionDenied
 * to true, the loading step runs again.
 */
package com.evrovan.valdatra.app.contacts.backup;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.contacts.backup.views.BackupInfoFragment;
import com.evrovan.valdatra.app.contacts.backup.views.LoadingMetaFragment;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.framework.contact.FeedLoader;

import org.json.JSONObject;

public class ContactBackupActivity extends AppCompatActivity implements LifecycleOwner {
    /**
     * Both views are created in the constructor, so every fragment transaction reuses these same
     * instances for the activity's lifetime.
     */
    BackupContentView loadingFragment;

    BackupContentView infoFragment;

    public ContactBackupActivity() {
        initFragments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Written on every resume, before the metadata reload below.
        ServiceLocator.getInstance().getService(KeyValueStore.class).putBoolean("contact_backup_accessed", true);

        showCurrentFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_backup);

        initTitleBar();

        // These observers are bound to this activity's lifecycle. The view model instance is
        // shared with the fragments, which fetch it through the same activity.
        ViewModelProviders.of(this).get(ContactBackupViewModel.class).getSyncResult().observe(this, new Observer<FeedLoader.RelativeTime>() {
            @Override
            public void onChanged(@Nullable FeedLoader.RelativeTime relativeTime) {
                handleSyncResult(relativeTime);
            }

            public void handleSyncResult(@Nullable FeedLoader.RelativeTime relativeTime) {
                if (relativeTime != null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_view, infoFragment.getFragment()).commit();
                    // loadData is posted to the main thread after commit, so the queued fragment
                    // transaction runs first and the fragment's views exist when loadData
                    // executes.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            infoFragment.loadData();
                        }
                    });
                } else {
                    // The error goes to the loading view, which stays in the container.
                    loadingFragment.showError(BackupContentView.ErrorType.Error_NetworkFailure);
                }
            }
        });

        ViewModelProviders.of(this).get(ContactBackupViewModel.class).getPermissionDenied().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                handlePermissionDenied(aBoolean);
            }

            public void handlePermissionDenied(@Nullable Boolean aBoolean) {
                // Only an explicit true triggers the reload; null and false are ignored.
                if (aBoolean != null && aBoolean) {
                    showCurrentFragment();
                }
            }
        });
    }

    private void initTitleBar() {
        ValdatraActionBar actionBar = findViewById(R.id.title_bar);
        actionBar.setBackAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void showCurrentFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_view, loadingFragment.getFragment()).commit();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadingFragment.loadData();
            }
        });
    }

    private void initFragments() {
        loadingFragment = new LoadingMetaFragment();
        // Both callbacks are empty anonymous instances of the marker interface.
        loadingFragment.setCallback(new BackupResultCallback<JSONObject>() {
        });

        infoFragment = new BackupInfoFragment();
        infoFragment.setCallback(new BackupResultCallback() {
        });

    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation applies to every finish, including the title bar's back action.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

}
