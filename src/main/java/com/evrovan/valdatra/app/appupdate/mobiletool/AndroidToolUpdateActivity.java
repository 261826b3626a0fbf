package com.evrovan.valdatra.app.appupdate.mobiletool;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.appupdate.AppUpdateInfo;
import com.evrovan.valdatra.app.appupdate.AppUpdateManager;
import com.evrovan.valdatra.app.util.DebugLog;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.ui.BaseActivity;

/**
 * Update prompt with two buttons. Every click records a pingback, sets actionTaken and finishes.
 * Closing without a click is counted as "cancelhit" in onDestroy.
 */
public class AndroidToolUpdateActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView downloadButton, normalDownloadButton;
    private TextView titleView;
    private ToolUpdateData updateData;

    private boolean actionTaken = false;

    private TextView createMessageView() {
        TextView view = new TextView(this);
        view.setTextSize(16);
        view.setTextColor(getResources().getColor(
                R.color.force_update_message_color));
        view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.androidtool_download_tv:

            // This is the manual update path only with exactly two items and the first unchecked.
            // A null list or any other item count takes the saving branch instead.
            if (updateData.getItems() != null
                    && updateData.getItems().size() == 2
                    && !updateData.getItems().get(0).checked) {
                // Set before finish() so onDestroy does not also count a cancel.
                actionTaken = true;
                PingbackService.getInst().increamentPingBackCount("rbuttonhit");
                AppUpdateManager.getInst().doManualUpdate(AppUpdateManager.getInst().getAppUpdateInfo(), null);
            } else {
                actionTaken = true;
                ToolUpdateState.refresh();
                ToolUpdateState.save();
                PingbackService.getInst().increamentPingBackCount("savinghit");
            }
            finish();
            break;
        case R.id.normal_download_tv:
            // This mirrors the other button. With two items, a checked second item saves state,
            // and anything else starts a manual update. A null list or another count always
            // updates.
            if (updateData.getItems() != null
                    && updateData.getItems().size() == 2) {
                if (updateData.getItems().get(1).checked) {
                    actionTaken = true;
                    ToolUpdateState.refresh();
                    ToolUpdateState.save();
                    PingbackService.getInst().increamentPingBackCount("savinghit");
                } else {
                    actionTaken = true;
                    PingbackService.getInst().increamentPingBackCount("rbuttonhit");
                    AppUpdateManager.getInst().doManualUpdate(AppUpdateManager.getInst().getAppUpdateInfo(), null);
                }
            } else {
                actionTaken = true;
                PingbackService.getInst().increamentPingBackCount("rbuttonhit");
                AppUpdateManager.getInst().doManualUpdate(AppUpdateManager.getInst().getAppUpdateInfo(), null);
            }
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_android_tool_update);

        downloadButton = (TextView) findViewById(R.id.androidtool_download_tv);
        normalDownloadButton = (TextView) findViewById(R.id.normal_download_tv);

        downloadButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.androidtool_update_title);
        normalDownloadButton.setOnClickListener(this);

        // Refresh first so getData reflects current state. The result may be null and is checked
        // below.
        ToolUpdateState.refresh();
        updateData = ToolUpdateState.getData();

        ToolUpdateData updateData = this.updateData;
        LinearLayout descriptionView = (LinearLayout) this
                .findViewById(R.id.androidtool_update_message_parent);

        AppUpdateInfo mInfo = AppUpdateManager.getInst().getAppUpdateInfo();

        if (mInfo != null && mInfo.getInfo() != null) {
            if (updateData != null && updateData.getItems() != null
                    && updateData.getItems().size() == 2) {
                ToolUpdateItem item1 = updateData.getItems().get(0);
                ToolUpdateItem item2 = updateData.getItems().get(1);

                // An empty label keeps the button text from the layout.
                if (!TextUtils.isEmpty(item1.label)) {
                    downloadButton.setText(item1.label);
                }

                if (!TextUtils.isEmpty(item2.label)) {
                    normalDownloadButton.setText(item2.label);
                }
            }

            titleView.setText("发现新版本：" + mInfo.getVersion());

            // Splits on the literal "$$", escaped because '$' is a regex anchor. "a$$b" gives
            // ["a","b"]. Trailing empty parts are dropped, so an info of only "$$$$" gives length
            // 0 and reaches the else branch.
            String[] messageArray = mInfo.getInfo().trim()
                    .split("\\$\\$");
            if (messageArray.length > 0) {
                descriptionView.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // When updateData is present, exactly one of this block and the one after the loop
                // runs. That places the note before or after the messages.
                if (updateData != null && !updateData.isNoteAtEnd()) {
                    TextView view = createMessageView();
                    view.setText(updateData.getNote());
                    descriptionView.addView(view, params);
                }

                for (String message : messageArray) {
                    TextView view = createMessageView();
                    view.setText(message);
                    descriptionView.addView(view, params);
                }

                if (updateData != null && updateData.isNoteAtEnd()) {
                    TextView view = createMessageView();
                    view.setText(updateData.getNote());
                    descriptionView.addView(view, params);
                }
            } else {
                DebugLog
                        .log("ValdatraApplication",
                                ".setDialogCenterMessage,true=!(messageArray.length>0&&messageArray.length<=4)");
            }
        }

        PingbackService.getInst().increamentPingBackCount("popshow");
    }

    @Override
    protected void onDestroy() {
        DebugLog.log("AndroidToolUpdateActivity.onDestroy()");

        if (!actionTaken) {
            PingbackService.getInst().increamentPingBackCount("cancelhit");
        }
        // Cleared on every exit path, whichever button, or none, was used.
        ToolUpdateState.refresh();
        ToolUpdateState.setDownloading(false);
        super.onDestroy();
    }
}
