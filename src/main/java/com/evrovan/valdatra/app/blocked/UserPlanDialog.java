/*
 * Asks the user to join the user plan, shown by BlockedActivity while first_setting is still true.
 * The checkbox starts checked and each tap toggles it; OK joins the plan and counts "UT" only when
 * checked, then closes. Any pause stores first_setting as false, so the dialog is not shown again
 * whether the user confirmed or not.
 */
package com.evrovan.valdatra.app.blocked;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.dialog.ValdatraActivityDialog;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.app.userplan.ConsentManager;

public class UserPlanDialog extends ValdatraActivityDialog implements View.OnClickListener {

    private View planBackground = null;
    private ImageView checkBox = null;
    /**
     * Starts true to match the checkbox image being in its selected state at first.
     */
    private boolean checked = true;
    private View okButton = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_plan_cb:
                checked = !checked;
                checkBox.setImageResource(checked ? R.drawable.checkbox_selected
                        : R.drawable.checkbox);
                checkBox.invalidate();
                break;
            case R.id.user_plan_btn_ok:
                if (checked) {
                    ConsentManager.getInstance().joinUserPlan();
                    PingbackService.getInst().increamentPingBackCount("UT");
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_plan_dialog_layout);
        checkBox = (ImageView)findViewById(R.id.user_plan_cb);
        checkBox.setClickable(true);
        checkBox.setOnClickListener(this);
        okButton = findViewById(R.id.user_plan_btn_ok);
        okButton.setOnClickListener(this);

        planBackground = findViewById(R.id.user_plan_bg);
        // The background fades in over 200 ms and stays visible through setFillAfter.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        planBackground.startAnimation(alphaAnimation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the dialog without joining the plan; onPause still records that it was
        // shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause() {
        // Written on every pause, including Back and OK, and read by BlockedActivity.onStart and
        // onPause.
        SharedPrefs.getInstance().putBoolean("first_setting", false);
        super.onPause();
    }

}
