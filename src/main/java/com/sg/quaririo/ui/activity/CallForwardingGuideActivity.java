/*
 * First-run guide step that asks the user to turn on call forwarding for busy, no-answer and
 * powered-off calls. Each of the three buttons opens a confirm dialog holding the activate code
 * built from the carrier and service number read in initView. Dialing through the dialog disables
 * that button and greys it out. The next button moves on to RoleSetGuideActivity. The close button
 * asks for confirmation in QuitDialogActivity; on RESULT_OK it marks the guide as shown, closes
 * and posts an AssistantRefreshEvent.
 */
package com.sg.quaririo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.quaririo.R;
import com.sg.quaririo.event.AssistantRefreshEvent;
import com.sg.quaririo.util.CallForwardCodes;
import com.sg.quaririo.util.Clipboard;
import com.sg.quaririo.util.CommonUtils;
import com.sg.quaririo.util.PreferenceUtil2;
import com.sg.quaririo.views.CustomDialog;

import org.greenrobot.eventbus.EventBus;

public class CallForwardingGuideActivity extends Activity implements View.OnClickListener {

    Dialog dialog;
    /**
     * Kept as fields so call can disable and grey the button whose dialog was used.
     */
    Button iv_busy, iv_no_answer, iv_power_off;

    /**
     * 运营商
     **/
    private String providersName;
    /**
     * 服务号码
     **/
    private String telephoneNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_forwarding);
        findViewById(R.id.forwarding_next_step).setOnClickListener(this);
        findViewById(R.id.forwarding_close).setOnClickListener(this);
        iv_busy = (Button) findViewById(R.id.busy);
        iv_busy.setOnClickListener(this);
        iv_no_answer = (Button) findViewById(R.id.no_answer);
        iv_no_answer.setOnClickListener(this);
        iv_power_off = (Button) findViewById(R.id.power_off);
        iv_power_off.setOnClickListener(this);
        initView();
        // Page-view pingback sent once per creation, separate from the click pingbacks.
        CommonUtils.sendPingbackFlagged("intro_3_pv", 2, this);
    }

    /**
     * Also rerun after the help screen returns 1, so a carrier or service number changed there
     * takes effect.
     */
    private void initView() {
        String phoneNumber = (String) PreferenceUtil2.get(this, "PHONE_NUMBER", "");
        providersName = (String) PreferenceUtil2.get(this, "providers_name", "-1");
        // Service number key is per account, e.g. phone 123 reads SERVICE_NUMBER_123; absent
        // values read as "-1".
        telephoneNumber = (String) PreferenceUtil2.get(this, "SERVICE_NUMBER_" + phoneNumber, "-1");
        LinearLayout serviceItem = (LinearLayout) findViewById(R.id.serviceItem);
        View serviceItemLine = findViewById(R.id.serviceItem_line);
        TextView serviceInfo = (TextView) findViewById(R.id.tv_service_info);
        // The carrier matching this literal hides the extra item and its divider line; any other
        // value, including "-1", shows both.
        if ("电信".equals(providersName)) {
            serviceItem.setVisibility(View.GONE);
            serviceItemLine.setVisibility(View.GONE);
        } else {
            serviceItem.setVisibility(View.VISIBLE);
            serviceInfo.setText(R.string.no_answer_call_forwarding);
            serviceItemLine.setVisibility(View.VISIBLE);
        }

        TextView tvCallForwarding = (TextView) findViewById(R.id.tv_call_forwarding);
        tvCallForwarding.setOnClickListener(this);
        tvCallForwarding.setText(CommonUtils.createGreenSpan(tvCallForwarding.getText().toString()));


        // Backgrounds are reset on every initView call; the enabled state set by call is not
        // touched here.
        iv_busy.setBackgroundResource(R.drawable.btn_selector);
        iv_no_answer.setBackgroundResource(R.drawable.btn_selector);
        iv_power_off.setBackgroundResource(R.drawable.btn_selector);
        TextView tvBinding = (TextView) findViewById(R.id.Binding);
        tvBinding.getPaint().setFakeBoldText(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forwarding_next_step) {
            // The step advances only when the network check passes, and then this screen finishes
            // so Back does not return to it.
            if(CommonUtils.checkNetworkAvailable(this)){
                CommonUtils.sendPingbackFlagged("intro_3_ch", 1, this);
                startActivity(new Intent(this, RoleSetGuideActivity.class));
                finish();
            }
        } else if (v.getId() == R.id.forwarding_close) {
            // Request code 2 marks the quit confirmation handled in onActivityResult.
            startActivityForResult(new Intent(this, QuitDialogActivity.class), 2);
        } else if (v.getId() == R.id.tv_call_forwarding) {
            Intent intent = new Intent();
            intent.setClass(this, SettingHelpActivity.class);
            startActivityForResult(intent, 3);
        } else if (v.getId() == R.id.busy) {
            // Codes 1, 2 and 3 match the busy, no-answer and power-off buttons, as in the settings
            // screen.
            dialogShow(iv_busy, CallForwardCodes.buildActivateCode(1, providersName, telephoneNumber), getString(R.string.open_online_forward_string));
        } else if (v.getId() == R.id.no_answer) {
            dialogShow(iv_no_answer, CallForwardCodes.buildActivateCode(2, providersName, telephoneNumber), getString(R.string.open_none_forward_string));
        } else if (v.getId() == R.id.power_off) {
            dialogShow(iv_power_off, CallForwardCodes.buildActivateCode(3, providersName, telephoneNumber), getString(R.string.open_close_forward_string));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed quit marks the guide as shown, so the guide is skipped from then on.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            PreferenceUtil2.putValue(this, "ASSISTANT_SHOW_GUID", true);
            CommonUtils.sendPingbackFlagged("intro_3_q_ch", 1, this);
            finish();
            EventBus.getDefault().post(new AssistantRefreshEvent());
        } else if (requestCode == 3 && resultCode == 1) {
            initView();
        }
    }

    /**
     * 呼转电话
     */
    private void dialogShow(final Button button, final String strNumber, String title) {
        dialog = new CustomDialog.Builder(this).cancelTouchout(false).
                view(R.layout.dialog_set_call_forward_layout).
                style(R.style.MyDialog).
                setContent(R.id.tv_title, title).
                setContent(R.id.tv_number, strNumber.replace("%23", "#")).
                setContent(R.id.tv_content, getString(R.string.open_forward_content_before) + title + getString(R.string.open_forward_content_after)).
                addViewOnclick(R.id.iv_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                }).addViewOnclick(R.id.tv_number, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        call(strNumber, button);
                        dialog.cancel();
                    }
                }).addViewOnclick(R.id.tv_set, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        call(strNumber, button);
                        dialog.cancel();
                    }
                }).build();
        dialog.show();
    }

    /**
     * 呼叫转移
     */
    private void call(String strNumber, Button button) {
        // The button is greyed only when the number is non-empty and Clipboard.dial returns true,
        // so a failed dial leaves it tappable.
        if (!TextUtils.isEmpty(strNumber)&&Clipboard.dial(this, strNumber)) {
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.phone_address_guide_tv_bg);
            button.setTextColor(Color.parseColor("#878787"));
        }
    }

}
