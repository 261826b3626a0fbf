/*
 * Shows the loaded backup metadata and drives upload and restore. loadData reads syncResult from
 * the activity-scoped ContactBackupViewModel. count is the local total and typeCode the remote
 * one, and a count of -1 means contact permission is missing, which disables both actions and
 * opens a permission dialog. Upload goes through confirmBackup, startBackup and
 * FeedLoader.loadBytes. Restore goes through startRestore, loadSnapshot, a confirmation of the
 * snapshot's counts and runAction. Each direction reuses one lazily built progress dialog held in
 * a DialogViews, and dismissing either one calls markPermissionDenied, which makes the activity
 * reload the metadata.
 */
package com.evrovan.valdatra.app.contacts.backup.views;

import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.contacts.backup.BackupContentView;
import com.evrovan.valdatra.app.contacts.backup.BackupResultCallback;
import com.evrovan.valdatra.app.contacts.backup.ContactBackupViewModel;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.contact.FeedLoader;

public class BackupInfoFragment extends Fragment implements BackupContentView {

    /**
     * Root of the inflated layout; bindViews finds every view field below under it.
     */
    View rootView;

    TextView localCountView;

    TextView remoteCountView;

    TextView lastUpdateView;

    View permissionIcon;

    View uploadDisableLayer;

    View downloadDisableLayer;

    /**
     * Built on first need and then reused, so repeated permission prompts show the same dialog
     * instance.
     */
    AlertDialog permissionDialog;

    /**
     * One holder per direction keeps the upload and restore dialogs apart; each is filled on its
     * first showProgressDialog call and reused afterwards.
     */
    DialogViews uploadDialogViews = new DialogViews();

    DialogViews downloadDialogViews = new DialogViews();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the layout's root are not applied. Views
        // are bound before returning because loadData, posted by the activity after the
        // transaction, uses them.
        rootView = inflater.inflate(R.layout.contact_backup_info_layout, null);
        bindViews();

        return rootView;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void loadData() {
        // Reads whatever the loader last posted; a null value leaves every view unchanged.
        FeedLoader.RelativeTime relativeTime = ViewModelProviders.of(getActivity()).get(ContactBackupViewModel.class).getSyncResult().getValue();
        if (relativeTime != null) {
            // -1 is the permission-missing marker: both disable layers are shown and the
            // permission dialog opens at once.
            if (relativeTime.count == -1) {
                permissionIcon.setVisibility(View.VISIBLE);
                lastUpdateView.setText("未开启联系人权限!");
                showPermissionDialog();
                downloadDisableLayer.setVisibility(View.VISIBLE);
                uploadDisableLayer.setVisibility(View.VISIBLE);
            } else {
                permissionIcon.setVisibility(View.INVISIBLE);
                // Example: count 0 and typeCode 7 show 0 locally, keep the upload layer visible
                // and hide the download layer, because each action needs a positive count on its
                // own side.
                localCountView.setText(String.valueOf(relativeTime.count));
                if (relativeTime.count > 0) {
                    uploadDisableLayer.setVisibility(View.INVISIBLE);
                } else {
                    uploadDisableLayer.setVisibility(View.VISIBLE);
                }

                if (relativeTime.typeCode > 0) {
                    downloadDisableLayer.setVisibility(View.INVISIBLE);
                } else {
                    downloadDisableLayer.setVisibility(View.VISIBLE);
                }

                // TextUtils.isEmpty covers both null and empty; in either case no backup time
                // exists, so the no-record string is shown instead of describe().
                if (!TextUtils.isEmpty(relativeTime.timestamp)) {
                    lastUpdateView.setText("上次备份于: " + relativeTime.describe());
                } else {
                    lastUpdateView.setText(getResources().getText(R.string.no_backup_record));
                }

            }
            // The remote count is written in both branches, including the permission case.
            remoteCountView.setText(String.valueOf(relativeTime.typeCode));
        }
    }

    // Signals the activity to reload the backup metadata
    private void markPermissionDenied() {
        ViewModelProviders.of(getActivity()).get(ContactBackupViewModel.class).setPermissionDenied(true);
    }

    @Override
    public void showError(ErrorType errorType) {

    }

    @Override
    public void setCallback(BackupResultCallback callback) {

    }

    private void bindViews() {
        localCountView = rootView.findViewById(R.id.local_contact_count);
        remoteCountView = rootView.findViewById(R.id.remote_contact_count);
        lastUpdateView = rootView.findViewById(R.id.last_update_time);
        permissionIcon = rootView.findViewById(R.id.contact_permission_icon);
        // Hidden until loadData finds the permission marker.
        permissionIcon.setVisibility(View.INVISIBLE);

        downloadDisableLayer = rootView.findViewById(R.id.disable_layer_download);
        uploadDisableLayer = rootView.findViewById(R.id.disable_layer_upload);

        rootView.findViewById(R.id.upload_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a reload between clicks is seen. The value is
                // dereferenced directly, relying on the activity showing this fragment only after
                // a non-null result.
                FeedLoader.RelativeTime relativeTime = ViewModelProviders.of(getActivity()).get(ContactBackupViewModel.class).getSyncResult().getValue();

                // Permission is still missing, so prompt again instead of asking to back up.
                if (relativeTime.count == -1) {
                    showPermissionDialog();
                } else {
                    confirmBackup();
                }

            }
        });

        rootView.findViewById(R.id.download_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedLoader.RelativeTime relativeTime = ViewModelProviders.of(getActivity()).get(ContactBackupViewModel.class).getSyncResult().getValue();

                // Same permission check as upload, before any restore work starts.
                if (relativeTime.count == -1) {
                    showPermissionDialog();
                } else {
                    startRestore();
                }

            }
        });

    }

    /**
     * Upload and restore share showProgressDialog but pass their own DialogViews and layout, so
     * each keeps its own dialog and listeners.
     */
    private void showBackupProgress(String text, View.OnClickListener action, DialogInterface.OnDismissListener onDismiss) {
        showProgressDialog(uploadDialogViews, R.layout.contact_backup_progress_dialog, text, action, onDismiss);
    }

    private void showRestoreProgress(String text, View.OnClickListener action, DialogInterface.OnDismissListener onDismiss) {
        showProgressDialog(downloadDialogViews, R.layout.contact_restore_progress_dialog, text, action, onDismiss);
    }

    private void showPermissionDialog() {
        // Built once; the box's button closes this same dialog, so later calls only show it again.
        if (permissionDialog == null) {
            View permissionBox = LayoutInflater.from(getContext()).inflate(R.layout.contact_permission_state_layout, null);

            permissionBox.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                }
            });
            permissionDialog = new AlertDialog.Builder(getContext()).setView(permissionBox).create();
        }

        permissionDialog.show();
    }

    /**
     * Creates the dialog on first use and caches its child views in dialogViews. Every call then
     * resets it to the in-progress state and swaps in the new button action and dismiss listener.
     */
    private void showProgressDialog(final DialogViews dialogViews, int layoutId, String text, View.OnClickListener action, DialogInterface.OnDismissListener onDismiss) {
        if (dialogViews.dialog == null) {
            View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
            dialogViews.infoText = view.findViewById(com.evrovan.R.id.info);
            dialogViews.progressBar = view.findViewById(R.id.progress_bar);
            dialogViews.actionButton = view.findViewById(R.id.action_button);
            dialogViews.actionText = dialogViews.actionButton.findViewById(com.evrovan.R.id.action_text);

            dialogViews.successIcon = view.findViewById(R.id.succ_icon);
            dialogViews.failIcon = view.findViewById(R.id.fail_icon);
            dialogViews.progressIcon = view.findViewById(R.id.progress_icon);

            // The close button looks up dialogViews.dialog at click time, so assigning the dialog
            // just below is enough.
            view.findViewById(R.id.dialog_close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogViews.dialog.dismiss();
                }
            });

            dialogViews.dialog = new AlertDialog.Builder(getContext()).
                    setView(view).create();
        }

        // Reset to the running state: spinner and progress icon visible, action button hidden,
        // both result icons gone, so a reused dialog never shows the previous result.
        dialogViews.progressBar.setVisibility(View.VISIBLE);
        dialogViews.actionButton.setVisibility(View.INVISIBLE);

        dialogViews.progressIcon.setVisibility(View.VISIBLE);
        dialogViews.successIcon.setVisibility(View.GONE);
        dialogViews.failIcon.setVisibility(View.GONE);


        dialogViews.infoText.setText(text);
        dialogViews.actionButton.setOnClickListener(action);
        // This replaces any earlier listener; a dismissal by the close button or by an action
        // button fires it.
        dialogViews.dialog.setOnDismissListener(onDismiss);
        // The dialog is already showing when a retry re-enters here from inside it; then only its
        // contents are reset.
        if (!dialogViews.dialog.isShowing()) {
            dialogViews.dialog.show();
        }
    }

    private void startBackup() {
        // Any dismissal of the upload dialog marks permissionDenied, so the activity reloads the
        // metadata and the counts refresh.
        final DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                markPermissionDenied();
            }
        };
        showBackupProgress("正在上传", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadDialogViews.dialog.dismiss();
            }
        }, onDismiss);
        final FeedLoader feedLoader = ServiceLocator.getInstance().getService(FeedLoader.class);

        // The callback receives a status code; only 200 counts as success, and any other code
        // takes the retry branch.
        feedLoader.loadBytes(getContext(), new FeedLoader.BytesCallback() {
            @Override
            public void onBytes(int code, byte[] body) {
                // Both outcomes swap the spinner for the action button before setting the texts
                // and icons.
                uploadDialogViews.actionButton.setVisibility(View.VISIBLE);
                uploadDialogViews.progressBar.setVisibility(View.INVISIBLE);

                if (code == 200) {
                    uploadDialogViews.infoText.setText("备份完成");
                    uploadDialogViews.actionText.setText("完成");
                    uploadDialogViews.successIcon.setVisibility(View.VISIBLE);
                    uploadDialogViews.failIcon.setVisibility(View.INVISIBLE);
                    uploadDialogViews.progressIcon.setVisibility(View.VISIBLE);
                    uploadDialogViews.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadDialogViews.dialog.dismiss();
                        }
                    });
                } else {
                    uploadDialogViews.infoText.setText("备份失败, 请检查网络再试");
                    uploadDialogViews.actionText.setText("再试一次");
                    uploadDialogViews.failIcon.setVisibility(View.VISIBLE);
                    uploadDialogViews.successIcon.setVisibility(View.INVISIBLE);
                    uploadDialogViews.progressIcon.setVisibility(View.INVISIBLE);
                    // Retry goes back through confirmBackup. If confirmed, startBackup re-enters
                    // showProgressDialog, which finds the dialog showing and only resets its
                    // contents.
                    uploadDialogViews.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The spinner comes back at once, before the confirmation is answered.
                            uploadDialogViews.actionButton.setVisibility(View.INVISIBLE);
                            uploadDialogViews.progressBar.setVisibility(View.VISIBLE);

                            confirmBackup();
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the positive button starts the upload; the negative one does nothing beyond the
     * dialog's own closing.
     */
    private void confirmBackup() {
        new AlertDialog.Builder(getActivity()).
                setMessage("将备份手机中所有帐号的通讯录，覆盖云端。确定备份吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startBackup();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    private void startRestore() {
        // Shared by both restore phases, the fetch and the apply, so either dismissal marks
        // permissionDenied.
        final DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                markPermissionDenied();
            }
        };

        showRestoreProgress("正在获取远程备份", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialogViews.dialog.dismiss();
            }
        }, onDismiss);
        final FeedLoader feedLoader = ServiceLocator.getInstance().getService(FeedLoader.class);

        // First phase: fetch the remote snapshot. A non-null snapshot is described to the user
        // before anything is applied.
        feedLoader.loadSnapshot(getContext(), new FeedLoader.SnapshotCallback() {
            @Override
            public void onSnapshot(final FeedLoader.FeedSnapshot snapshot) {
                // No backup could be fetched: the fetch dialog shows the failure, as a failed
                // upload does, and its button closes it.
                if (snapshot == null) {
                    downloadDialogViews.actionButton.setVisibility(View.VISIBLE);
                    downloadDialogViews.progressBar.setVisibility(View.INVISIBLE);
                    downloadDialogViews.infoText.setText("获取远程备份失败, 请检查网络再试");
                    downloadDialogViews.actionText.setText("确定");
                    downloadDialogViews.failIcon.setVisibility(View.VISIBLE);
                    downloadDialogViews.progressIcon.setVisibility(View.INVISIBLE);
                    return;
                }
                // Closing the fetch dialog also fires onDismiss, so permissionDenied is marked
                // before the user answers the next prompt.
                downloadDialogViews.dialog.dismiss();
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                // An empty snapshot ends with a single message that cannot be cancelled.
                if (snapshot.isEmpty()) {
                    alert.setMessage("本机通讯录与云端备份一致")
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                } else {
                    // The snapshot's three counts go into the confirmation text; restore runs only
                    // from the positive button.
                    alert.setMessage("本地通讯录将增加 " + snapshot.topCount() + " 个, 删除 " + snapshot.newCount() + "个, 修改 " + snapshot.blockCount() + " 个, 确认恢复吗？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setPositiveButton("确定恢复", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reopens the same dialog for the apply phase with its cached views,
                            // reset to the in-progress state.
                            showRestoreProgress("正在恢复到手机", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    downloadDialogViews.dialog.dismiss();
                                }
                            }, onDismiss);

                            // The apply result is shown only from run().
                            feedLoader.runAction(getContext(), snapshot, new FeedLoader.FeedAction() {
                                @Override
                                public void run() {
                                    // If the user closed the dialog in the meantime, run leaves it
                                    // untouched.
                                    if (downloadDialogViews.dialog.isShowing()) {
                                        downloadDialogViews.actionButton.setVisibility(View.VISIBLE);
                                        downloadDialogViews.progressBar.setVisibility(View.INVISIBLE);
                                        downloadDialogViews.infoText.setText("恢复成功");
                                        downloadDialogViews.actionText.setText("完成");
                                        downloadDialogViews.successIcon.setVisibility(View.VISIBLE);
                                        downloadDialogViews.failIcon.setVisibility(View.INVISIBLE);
                                        downloadDialogViews.progressIcon.setVisibility(View.VISIBLE);
                                        downloadDialogViews.actionButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                downloadDialogViews.dialog.dismiss();
                                            }
                                        });
                                    }

                                }
                            });
                        }
                    });
                }
                alert.create().show();
            }

        });
    }

    /**
     * View references for one progress dialog. All are null until the first showProgressDialog
     * call, and a non-null dialog means the rest are bound.
     */
    class DialogViews {
        AlertDialog dialog;

        TextView infoText;

        ProgressBar progressBar;

        View actionButton;

        TextView actionText;

        View successIcon;

        View failIcon;

        View progressIcon;
    }
}
