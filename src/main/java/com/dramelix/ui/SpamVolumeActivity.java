/*
 * Settings screen that picks one of four spam limits, 0, 50, 100 or 300, and marks the chosen row
 * by showing its check image. A tap stores the value in the shared AppInfo, redraws the marks from
 * the stored value and then calls trimSpamOverflow on the default SmsDatabaseHelper.
 */
package com.dramelix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sg.valdatra.R;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.telephony.settings.AppInfo;

/**
 * 功能：设置骚扰短信量
 */
public class SpamVolumeActivity extends Activity implements View.OnClickListener {

    private ImageView tip50Img;
    private ImageView tip100Img;
    private ImageView tip300Img;
    private ImageView tipNoneImg;

    /**
     * The marks are always redrawn from this object's stored value, never from the tapped row, so
     * the screen shows what was actually saved.
     */
    private AppInfo spamSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_spam_volume);

        spamSettings = AppInfo.getInstance(this);

        RelativeLayout tip50Layout = (RelativeLayout) findViewById(R.id.spam_volume_tip_50);
        tip50Layout.setOnClickListener(this);
        RelativeLayout tip100Layout = (RelativeLayout) findViewById(R.id.spam_volume_tip_100);
        tip100Layout.setOnClickListener(this);
        RelativeLayout tip300Layout = (RelativeLayout) findViewById(R.id.spam_volume_tip_300);
        tip300Layout.setOnClickListener(this);
        RelativeLayout tipNoneLayout = (RelativeLayout) findViewById(R.id.spam_volume_tip_none);
        tipNoneLayout.setOnClickListener(this);

        tip50Img = (ImageView) findViewById(R.id.spam_volume_tip_50_img);
        tip100Img = (ImageView) findViewById(R.id.spam_volume_tip_100_img);
        tip300Img = (ImageView) findViewById(R.id.spam_volume_tip_300_img);
        tipNoneImg = (ImageView) findViewById(R.id.spam_volume_tip_none_img);
        // Must follow the four image lookups above, since it changes all of them.
        updateTipVisibility();

        // Back only closes the screen; each choice is already stored when its row is tapped.
        findViewById(R.id.sspam_volume_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Any other view id leaves the setting unchanged but still redraws the marks and calls
        // trimSpamOverflow.
        switch (v.getId()) {
            case R.id.spam_volume_tip_none:
                spamSettings.setSpamVolume(0);
                break;
            case R.id.spam_volume_tip_50:
                spamSettings.setSpamVolume(50);
                break;
            case R.id.spam_volume_tip_100:
                spamSettings.setSpamVolume(100);
                break;
            case R.id.spam_volume_tip_300:
                spamSettings.setSpamVolume(300);
                break;
            default:
                break;
        }
        updateTipVisibility();
        // Called directly on the click's thread after the new value is stored, so it runs with the
        // updated setting.
        SmsDatabaseHelper.getDefaultInstance().trimSpamOverflow();
    }

    private void updateTipVisibility() {
        // A stored value other than the four listed changes no image and leaves the layout's own
        // visibilities.
        switch (spamSettings.getSpamVolume()) {
            case 0:
                tip50Img.setVisibility(View.GONE);
                tip100Img.setVisibility(View.GONE);
                tip300Img.setVisibility(View.GONE);
                tipNoneImg.setVisibility(View.VISIBLE);
                break;
            case 50:
                tip50Img.setVisibility(View.VISIBLE);
                tip100Img.setVisibility(View.GONE);
                tip300Img.setVisibility(View.GONE);
                tipNoneImg.setVisibility(View.GONE);
                break;
            case 100:
                tip50Img.setVisibility(View.GONE);
                tip100Img.setVisibility(View.VISIBLE);
                tip300Img.setVisibility(View.GONE);
                tipNoneImg.setVisibility(View.GONE);
                break;
            case 300:
                tip50Img.setVisibility(View.GONE);
                tip100Img.setVisibility(View.GONE);
                tip300Img.setVisibility(View.VISIBLE);
                tipNoneImg.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

}
