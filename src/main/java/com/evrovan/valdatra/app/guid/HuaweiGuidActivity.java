/*
 * Walks the user through three system-settings steps, plus a fourth, display-only step when the
 * launching intent sets a boolean extra. A step counter ties the parts together. Each action click
 * opens system settings, records a pingback, starts a repeating image toast for that step and
 * increments the counter. On return, onResume collapses the finished step, expands the next one
 * and stops that toast. After the third step the screen either shows the extra step or finishes,
 * and onDestroy cancels any remaining toasts and the timer.
 */
package com.evrovan.valdatra.app.guid;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.TaskExecutor;

import java.util.Timer;
import java.util.TimerTask;

public class HuaweiGuidActivity extends BaseActivity {

    /**
     * Number of action clicks so far; refreshSteps acts on 0 to 3 and ignores larger values.
     */
    private int step = 0;

    private LinearLayout container;
    private GuidItemView step1Item;
    private GuidItemView step2Item;
    private GuidItemView step3Item;
    /**
     * Only one timer and one task are kept, so starting a new step's toast overwrites these
     * references.
     */
    private Timer toastTimer;
    private TimerTask toastTask;
    private GuidItemView floatItem;
    private boolean isHuaweiHonor6 = false;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onStepClicked();
        }
    };

    private Toast step1Toast;
    private Toast step2Toast;
    private Toast step3Toast;
    /**
     * The most recent delayed stop task; comparing against it lets an older stop task tell that it
     * has been superseded.
     */
    private Runnable r = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huawei_guid_layout);
        container = (LinearLayout) findViewById(R.id.guid_container);
        buildSteps();
    }

    private void buildSteps() {
        step1Item = new GuidItemView(this);
        step1Item.setupDetail(R.string.huawei_guid_activate, R.drawable.huawei_guid_activate,
                R.string.huawei_guid_activate_action, itemClickListener, true);
        container.addView(step1Item);

        step2Item = new GuidItemView(this);
        step2Item.setupDetail(R.string.huawei_guid_permission, R.drawable.huawei_guid_permission,
                R.string.huawei_guid_permission_action, itemClickListener, false);
        container.addView(step2Item);

        step3Item = new GuidItemView(this);
        step3Item.setupDetail(R.string.huawei_guid_boot, R.drawable.huawei_guid_boot_start, R.string.huawei_guid_boot_action,
                itemClickListener, false);

        container.addView(step3Item);
        Intent intent = getIntent();
        // The fourth item exists only when this extra is true, and refreshSteps checks the same
        // flag before touching floatItem, which stays null otherwise.
        isHuaweiHonor6 = intent.getBooleanExtra("intent_is_huawei_honor_6", false);
        if (isHuaweiHonor6) {
            floatItem = new GuidItemView(this);
            floatItem.setupFloat(R.string.huawei_guid_float_view, R.drawable.huawei_guid_float_view, false);
            container.addView(floatItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSteps();
    }

    /**
     * Shows the state for the current step: each case collapses the item just completed, expands
     * the next one, and cancels the toast and timer of the step the user has returned from.
     */
    private void refreshSteps() {
        switch (step) {
            case 0:
                step1Item.expandDetail();
                break;
            case 1:
                if (step1Toast != null) {
                    step1Toast.cancel();
                    step1Toast = null;
                }
                cancelTimers();
                step1Item.collapseDetail();
                step2Item.expandDetail();
                break;
            case 2:
                if (step2Toast != null) {
                    step2Toast.cancel();
                    step2Toast = null;
                }
                cancelTimers();
                step2Item.collapseDetail();
                step3Item.expandDetail();
                break;
            case 3:
                if (isHuaweiHonor6) {
                    step3Item.collapseDetail();
                    floatItem.expandDetail();
                    if (step3Toast != null) {
                        step3Toast.cancel();
                        step3Toast = null;
                    }
                    cancelTimers();
                } else {
                    // Without the optional step nothing is left after three clicks, so the
                    // activity closes.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void onStepClicked() {
        // Settings is started first, so the repeating toast appears over the settings screen.
        startActivity(new Intent(Settings.ACTION_SETTINGS));
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        switch (step) {
            case 0:
                PingbackService.getInst().increamentPingBackCount("HW1");
                step1Toast = new Toast(this);
                showGuideToast(step1Toast, R.drawable.set_huawei_toast_1);
                break;
            case 1:
                PingbackService.getInst().increamentPingBackCount("HW2");
                step2Toast = new Toast(this);
                showGuideToast(step2Toast, R.drawable.set_huawei_toast_2);
                break;
            case 2:
                PingbackService.getInst().increamentPingBackCount("HW3");
                step3Toast = new Toast(this);
                showGuideToast(step3Toast, R.drawable.set_huawei_toast_3);
                break;
        }
        // Incremented on every click, even beyond the third, so the next onResume moves on to the
        // following step.
        step++;
    }

    private void showGuideToast(final Toast toast, int toastImagId) {
        if (toast != null) {
            toast.setGravity(Gravity.CENTER, 0, 0);
            ImageView iv = new ImageView(this);
            iv.setBackgroundResource(toastImagId);
            toast.setView(iv);
            // Re-show the toast every second so it stays visible over the settings screen
            toastTask = new TimerTask() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.show();
                    }
                }
            };
            toastTimer = new Timer();
            // Zero delay means the first show happens at once; cancelTimers or the ten-second stop
            // task ends the repetition.
            toastTimer.schedule(toastTask, 0, 1000);

            // The previous stop task is handed to the executor before r is replaced; it cancels
            // anything only if it is still the current r when it runs.
            if (r != null) {
                TaskExecutor.getInstance().execute(r);
            }
            
            r =  new Runnable() {
                
                @Override
                public void run() {
                    try {
                        // Only the newest stop task acts; an older one whose r has been replaced
                        // does nothing, so it cannot stop a later step's toast.
                        if(r == this && toast !=  null){
                            toast.cancel();
                            cancelTimers();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            
            // Ends this step's toast and timer after ten seconds, even if the user never comes
            // back to this screen.
            TaskExecutor.getInstance().postDelayed(r , 10 * 1000L);
        }
    }

    @Override
    protected void onDestroy() {
        cancelToasts();
        super.onDestroy();
    }

    /**
     * Cancels and forgets each step's toast and then the timer, so nothing keeps showing after the
     * screen is gone.
     */
    private void cancelToasts() {
        if (step1Toast != null) {
            step1Toast.cancel();
            step1Toast = null;
        }
        if (step2Toast != null) {
            step2Toast.cancel();
            step2Toast = null;
        }
        if (step3Toast != null) {
            step3Toast.cancel();
            step3Toast = null;
        }
        cancelTimers();
    }

    /**
     * Cancel plus purge drops the scheduled task from the timer; nulling both fields lets this
     * method and its callers treat the timer as stopped.
     */
    private void cancelTimers() {
        if (toastTimer != null) {
            toastTimer.cancel();
            toastTimer.purge();
            toastTimer = null;
        }

        if (toastTask != null) {
            toastTask.cancel();
            toastTask = null;
        }
    }

}
