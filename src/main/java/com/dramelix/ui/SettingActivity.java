/*
 * Builds the messaging settings screen. onCreate binds every row to onClick and paints its switch
 * or checkbox icon from AppInfo preferences. onResume re-reads whatever can change while the
 * screen is away: the upgrade flag, default-app status and the ringtone. onClick flips a
 * preference and its icon together. Below KitKat the screen also lets the user make this app the
 * default SMS viewer or sender: it enables the MockupSmsActivity or MockupSendingSmsActivity
 * component, launches a matching intent, and onStop disables both again. The ringtone row opens
 * the system picker for a result, and getRingtoneTitle maps the returned URI back to a display
 * name that SmsDatabaseHelper persists.
 */
package com.dramelix.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.report.KpiManager;
import com.dramelix.telephony.SmsUtils;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.util.DeviceInfo2;
import com.dramelix.util.Logger2;
import com.dramelix.widget.CancelConfirmDialog;

import java.util.Iterator;
import java.util.List;

/**
 * Acts as the click listener for every row wired in onCreate; onClick dispatches on the clicked
 * view's id.
 */
public class SettingActivity extends FragmentActivity implements OnClickListener{
    private final String TAG = "SettingActivity";
    private View backButton;
    private TextView appNameAndVersionText;
    private ImageView versionNewFlag;
    private RelativeLayout bgSetRow;
    /**
     * Preference store that both onCreate and onClick read; the stored values are authoritative
     * and the icons only mirror them, so onClick reads the current value before flipping it.
     */
    private AppInfo  settings;
    private ImageView msgAlertSwitcher;
    private ImageView msgNotificationSwitcher;
    private ImageView spamSmsSwitcher;
    private ImageView spamSmsNotificationSwitcher;

    /**
     * Assigned only below KitKat; onResume and the dialogs touch them under the same condition, so
     * on newer releases they stay null.
     */
    private ImageView defaultSmsBrowserSwitcher;
    private ImageView defaultSmsSenderSwitcher;
    /**
     * Last known default-app states. onResume compares fresh lookups against them so the report
     * call fires only on a false-to-true change; the click handlers reset them to false.
     */
    private boolean isDefaultSmsBrowser;
    private boolean isDefaultSmsSender;


    /**
     * Request codes that onActivityResult uses to tell the two kinds of result apart.
     */
    private static final int ID_REQUEST_SET_DEFALT_FOR_KITKAT = 100;
    private static final int ID_REQUEST_RINGTONE_PICK = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(TAG, "on onCreate()");
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting);

        settings = AppInfo.getInstance(this);
        appNameAndVersionText = (TextView) findViewById(R.id.appNameAndVersion_setting);
        backButton = findViewById(R.id.setting_back);
        versionNewFlag = (ImageView) findViewById(R.id.setting_version_new_falg);

        backButton.setOnClickListener(this);

        //聊天背景设置
        bgSetRow = (RelativeLayout)findViewById(R.id.bgsetRow);
        // The chat-background row is shown only from API 11 (Honeycomb) on. Build.VERSION.SDK is
        // the level as a string, so it is parsed before the comparison.
        if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB){
            bgSetRow.setVisibility(View.VISIBLE);
        }else{
            bgSetRow.setVisibility(View.GONE);
        }

        final View topMargin = findViewById(R.id.setting_topMargin);
        View group = findViewById(R.id.setDefaultGroup);
        View tip = findViewById(R.id.setDefaultTip);
        // The default-app group exists only below API 19 (KitKat); from 19 on, the group, its tip
        // and the spacer above it are all hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            topMargin.setVisibility(View.VISIBLE);
            group.setVisibility(View.VISIBLE);
            tip.setVisibility(View.VISIBLE);

            // Device-specific checks from DeviceInfo2 hide one of the two default-app rows on
            // certain system builds.
            if (DeviceInfo2.getHtcSenseVersion().equals("3.0")) {
                findViewById(R.id.default_sms_browser_layout).setVisibility(View.GONE);
            }

            // for Xiaomi.
            final DeviceInfo2.MiuiInfo miuiInfo = DeviceInfo2.getMiuiInfo();
            if (miuiInfo.isMiui && miuiInfo.miuiVersionName.equalsIgnoreCase("")) {
                findViewById(R.id.default_sms_sender_layout).setVisibility(View.GONE);
            }

            defaultSmsBrowserSwitcher = (ImageView) findViewById(R.id.switcher_default_sms_browser);
            // Seeds the cached states so that onResume's first comparison doesn't report an
            // already-existing default as a new change.
            isDefaultSmsBrowser = isDefaultSmsBrowserSet();
            defaultSmsSenderSwitcher = (ImageView) findViewById(R.id.switcher_default_sms_sender);
            isDefaultSmsSender = isDefaultSmsSenderSet();
        } else {
            topMargin.setVisibility(View.GONE);
            group.setVisibility(View.GONE);
            tip.setVisibility(View.GONE);
        }

        // setting of msgAlert
        RelativeLayout tempLayout = (RelativeLayout) findViewById(R.id.msgAlertRow);
        tempLayout.setOnClickListener(this);
        boolean isMsgAlertOn = settings.isMsgAlertOn();
        msgAlertSwitcher = (ImageView) findViewById(R.id.msgAlertSwitcher);
        // The two alert rows use on/off switch drawables, while the spam rows use
        // selected/unselected checkbox drawables.
        setSwitchBackground(msgAlertSwitcher, isMsgAlertOn);

        //聊天背景设置onclick监听
        bgSetRow.setOnClickListener(this);

        // setting of msgNotification
        tempLayout = (RelativeLayout) findViewById(R.id.msgNotificationRow);
        tempLayout.setOnClickListener(this);
        boolean isMsgNotificationOn = settings.isStatusBarNotificationOn();
        msgNotificationSwitcher = (ImageView) findViewById(R.id.msgNotificationSwitcher);
        setSwitchBackground(msgNotificationSwitcher, isMsgNotificationOn);

        // setting of spamSms
        tempLayout = (RelativeLayout) findViewById(R.id.msgSpamSmsRow);
        tempLayout.setOnClickListener(this);
        final boolean isSpamSmslogOn = settings.isOpen();
        spamSmsSwitcher = (ImageView) findViewById(R.id.imgSpamSmsSwitcher);
        setCheckboxBackground(spamSmsSwitcher, isSpamSmslogOn);

        // setting of spamSms Notification
        tempLayout = (RelativeLayout) findViewById(R.id.msgSpamSmsNotificationRow);
        tempLayout.setOnClickListener(this);
        boolean isSpamSmsNotificationOn = settings.isSpamNotificationOn();
        spamSmsNotificationSwitcher = (ImageView) findViewById(R.id.msgSpamSmsNotificationSwitcher);
        // While spam filtering is off, the notification checkbox is drawn unchecked, but the
        // stored notification preference is left as it is.
        if(isSpamSmslogOn){
            setCheckboxBackground(spamSmsNotificationSwitcher, isSpamSmsNotificationOn);
        }else{
            setCheckboxBackground(spamSmsNotificationSwitcher, false);
        }

        // setting of ringtone
        RelativeLayout custom_ring_set = (RelativeLayout) findViewById(R.id.ringRow);
        custom_ring_set.setOnClickListener(this);

        RelativeLayout aboutRow = (RelativeLayout) findViewById(R.id.aboutRow);
        aboutRow.setOnClickListener(this);

        // Also runs from onResume, so the version line reflects an upgrade flag that changed while
        // the screen was away.
        refreshVersionInfo();
    }

    //更新界面数据
    private void refreshVersionInfo() {
        // This is the report package's DeviceInfo2, a different class from the util DeviceInfo2
        // imported above.
        if(com.dramelix.report.DeviceInfo2.getInstance().isNeedUpgrade()){
            versionNewFlag.setVisibility(View.VISIBLE);
            // When an upgrade is pending, the version text turns red and the flag icon appears;
            // otherwise the app name and version are shown in grey and the flag is hidden.
            appNameAndVersionText.setText("");
            // named nowhere: the new-version dot's red (sms_red_dot)
            appNameAndVersionText.setTextColor(Color.parseColor("#e04b2c"));
        }else{
            appNameAndVersionText.setText( getAppNameAndVersion());
            appNameAndVersionText.setTextColor(Color.parseColor("#999999")); // setting.xml's
            versionNewFlag.setVisibility(View.GONE);
        }
    }
    /**
     * Runs after onCreate and on every return to the screen, so changes made in the system chooser
     * or the ringtone picker show up here.
     */
    @Override
    protected void onResume() {
        Logger2.info(TAG, "on Resume()");
        super.onResume();
        refreshVersionInfo();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            boolean isTrue = isDefaultSmsBrowserSet();
            setSwitchBackground(defaultSmsBrowserSwitcher, isTrue);
            // Only a transition from not-default to default triggers the report call; the cached
            // flag then stops it from firing again on later resumes.
            if(isTrue && !isDefaultSmsBrowser){
                KpiManager.removeKpiAsync("");
                isDefaultSmsBrowser = true;
            }

            isTrue = isDefaultSmsSenderSet();
            setSwitchBackground(defaultSmsSenderSwitcher, isTrue);
            if(isTrue && !isDefaultSmsSender){
                KpiManager.removeKpiAsync("");
                isDefaultSmsSender = true;
            }
        }

        TextView tv = (TextView) findViewById(R.id.customRingName);
        SmsDatabaseHelper.MsgRingInfo msgRingInfo = SmsDatabaseHelper.getDefaultInstance().getRingtone();
        // If a custom ring is enabled but its URI no longer resolves (for example, the file was
        // deleted), the system notification default is shown instead and saved over the stored
        // ring, so later reads stay consistent.
        if (msgRingInfo.ringEnabled){
            if (SmsUtils.isValidRingUri(msgRingInfo.ringUri, ServiceLocator.getInstance().getContext())){
                tv.setText(msgRingInfo.ringName);
            } else {
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                String ringtoneTitle = getRingtoneTitle(uri);
                tv.setText(ringtoneTitle);
                SmsDatabaseHelper.getDefaultInstance().saveRingtone(0, 0, uri.toString(), ringtoneTitle);
            }
        } else {
            // With no custom ring enabled, the row shows the title of the sound the system
            // currently uses for notifications.
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
            tv.setText(getRingtoneTitle(uri));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger2.info(TAG, "on onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger2.info(TAG, "on onStop()");

        // Runs every time the screen leaves view, so the two components stay disabled unless a
        // default-app flow has just enabled them.
        disableSmsBrowserComponents();
        disableSmsSenderComponents();
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // go to chatList background Activity
        case R.id.bgsetRow:
            Intent intent = new Intent(SettingActivity.this, ChatListBackGroundSet.class);
            intent.putExtra("source", "SettingActivity");
            SettingActivity.this.startActivity(intent);
            break;

        case R.id.setting_back:
            finish();
            break;

        case R.id.msgAlertRow:
            // Reads the stored value, then draws and stores its inverse. For example, if alerts
            // are on, the switch is drawn off and false is saved.
            boolean currMsgAlertState = settings.isMsgAlertOn();
            setSwitchBackground(msgAlertSwitcher, !currMsgAlertState);
            settings.setMsgAlertOn(currMsgAlertState ? false : true);
            break;
        case R.id.msgNotificationRow:
            currMsgAlertState = settings.isStatusBarNotificationOn();
            setSwitchBackground(msgNotificationSwitcher, !currMsgAlertState);
            settings.setStatusBarNotificationOn(currMsgAlertState ? false : true);
            break;
        case R.id.msgSpamSmsNotificationRow:
            KpiManager.removeKpiAsync(""); 
            currMsgAlertState = settings.isSpamNotificationOn();
            // The notification checkbox can be toggled only while spam filtering is on; otherwise
            // the click changes nothing on screen or in storage.
            if(settings.isOpen()) {
                setCheckboxBackground(spamSmsNotificationSwitcher, !currMsgAlertState);
                settings.setSpamNotificationOn(currMsgAlertState ? false : true);
            }
            break;
        case R.id.msgSpamSmsRow:
            KpiManager.removeKpiAsync("");
            currMsgAlertState = settings.isOpen();
            setCheckboxBackground(spamSmsSwitcher, !currMsgAlertState);
            settings.setOpen(currMsgAlertState ? false : true);
            // Turning filtering off shows the notification box unchecked; turning it back on
            // restores the icon from the notification preference, which was kept unchanged.
            if( settings.isOpen() == false){
                setCheckboxBackground(spamSmsNotificationSwitcher, false);
            } else {
                currMsgAlertState = settings.isSpamNotificationOn();
                setCheckboxBackground(spamSmsNotificationSwitcher, currMsgAlertState);
            }
            break;
        case R.id.ringRow:
            showRingtonePicker();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both outcomes of the default-app request are logged and reported the same way.
        if (requestCode == ID_REQUEST_SET_DEFALT_FOR_KITKAT) {
            switch (resultCode) {
            case Activity.RESULT_OK:
                Logger2.error("", "Set default for kitkat.");
                KpiManager.removeKpiAsync("");
                break;
            case Activity.RESULT_CANCELED:
                Logger2.error("", "Fail to set default for kitkat.");
                KpiManager.removeKpiAsync("");
                break;
            }
        } else if (requestCode == ID_REQUEST_RINGTONE_PICK) {
            // A cancelled pick returns early and leaves the stored ringtone untouched.
            if (resultCode != Activity.RESULT_OK){
                return;
            }

            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            handleRingtonePicked(uri);
        }
    }

    /**
     * Opens the system ringtone picker for notification sounds, with the default and silent
     * entries hidden, and preselects the stored ring if one is enabled or the current system
     * notification sound otherwise.
     */
    private void showRingtonePicker() {
        Intent intentb = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intentb.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false/*true默认铃声，false没有默认铃声*/);
        intentb.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intentb.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        SmsDatabaseHelper.MsgRingInfo msgRingInfo = SmsDatabaseHelper.getInstance(this).getRingtone();
        // 如果有铃声,就是铃声的路径，否则是系统默认铃声的路径
        intentb.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (msgRingInfo.ringEnabled ? Uri.parse(msgRingInfo.ringUri) : RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION)));
        // Pins the intent to the first activity that can handle the picker, so it opens directly
        // rather than through a chooser; if none matches, the implicit intent is started as is.
        List<ResolveInfo> taskInfo = getPackageManager().queryIntentActivities(intentb, PackageManager.GET_INTENT_FILTERS);

        Iterator<ResolveInfo> it = taskInfo.iterator();
        if (it.hasNext()) {
            ResolveInfo mInfo = it.next();
            String className = mInfo.activityInfo.name;
            String packageName = mInfo.activityInfo.packageName;
             intentb.setComponent(new ComponentName(packageName,className ));
        }
        this.startActivityForResult(intentb, ID_REQUEST_RINGTONE_PICK);
    }

    /**
     * Saves the picked URI and its resolved title as the message ring. The picker's generic
     * default-ringtone and default-notification settings URIs are replaced by RingtoneManager's
     * notification default before saving.
     */
    private void handleRingtonePicked(Uri uri){
        // 选择系统默认铃声
        if (uri.toString().equals("content://settings/system/ringtone")
                || uri.toString().equals("content://settings/system/notification_sound")) {

            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Logger2.error(TAG,"handleRingtonePicked 1 defaultUri = "+ defaultUri.toString());
            SmsDatabaseHelper.getDefaultInstance().saveRingtone(0, 0, defaultUri.toString(), getRingtoneTitle(defaultUri));
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        } else {
            if (uri != null) {
                Logger2.error(TAG,"handleRingtonePicked 2 pickedUri = "+ uri.toString());
                SmsDatabaseHelper.getDefaultInstance().saveRingtone(0, 0, uri.toString(), getRingtoneTitle(uri));
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 根据铃声URI 查询铃声名称
    private String getRingtoneTitle(Uri pickedUri){
        // Looks up a display name for a ring URI, first in RingtoneManager's notification list and
        // then in external audio media, and returns title unchanged when nothing matches or a
        // query throws.
        String title = "";
        int type = 0;

        if(pickedUri == null){
            return "";
        }

        String uri = "";
        // 判断当前是系统铃声还是自定义铃声
        if(pickedUri.getScheme().equals("content")){
            type = 0;
            uri = pickedUri.toString().substring(pickedUri.toString().lastIndexOf("/") + 1);

        } else if(pickedUri.getScheme().equals("file")){
            type = 1;
            uri = pickedUri.toString().substring(pickedUri.toString().lastIndexOf("/") + 1, pickedUri.toString().lastIndexOf("."));
        }

        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        try {
            Cursor cursor = manager.getCursor();
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String uri_db = cursor.getString(2);
                    String name = cursor.getString(1);
                    String id = cursor.getString(0);
                    String uri_full = uri_db + "/" + id;

                    if(type == 0){
                        if(id.equals(uri)){
                            return name;
                        }
                    }else if(type == 1){
                        if(name.equalsIgnoreCase(uri)){
                            // A file match is saved as the matching content URI with its title, so
                            // the stored ring from then on uses the content form.
                            SmsDatabaseHelper.getDefaultInstance().saveRingtone(0, 0, uri_full, name);//如果系统铃声名称和用户选择名称相同，修改一下系统铃声设置
                            return name;
                        }
                    }

                    cursor.moveToNext();
                }

            }

            // Falls back to external audio sorted by title key; here the base path comes from the
            // DATA column. Unlike the first loop, the file-name match here is case-sensitive.
            Cursor c  = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String id = "" + c.getInt(c.getColumnIndexOrThrow(""));
                    String m_name = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String m_uri_db = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    String  uri_full = m_uri_db + "/" + id;

                    if(type == 0){
                        if(id.equals(uri)){
                            return m_name;
                        }
                    }else if(type == 1){
                        if(m_name.equals(uri)){
                            SmsDatabaseHelper.getDefaultInstance().saveRingtone(0, 0, uri_full, m_name);//如果系统铃声名称和用户选择名称相同，修改一下系统铃声设置
                            return m_name;
                        }
                    }

                    c.moveToNext();
                }

            }
        }catch (Exception e){}
        return title;
    }

    /**
     * Maps a boolean to the on/off switch drawable; the view itself holds no state.
     */
    private void setSwitchBackground(View view, boolean isTrue) {
        if (isTrue) {
            view.setBackgroundResource(R.drawable.switch_on);
        } else  {
            view.setBackgroundResource(R.drawable.switch_off);
        }
    }

    /**
     * Maps a boolean to the checkbox-style drawable used by the spam rows.
     */
    private void setCheckboxBackground(View view, boolean isTrue) {
        if (isTrue) {
            view.setBackgroundResource(R.drawable.setting_selected_icon);
        } else  {
            view.setBackgroundResource(R.drawable.setting_unselected_icon);
        }
    }

    /**
     * Joins the app name string with AppInfo's version name for the grey version line.
     */
    private String getAppNameAndVersion(){
        StringBuilder buf = new StringBuilder(getString(com.evrovan.R.string.app_name));
        buf.append("").append(settings.getVersionName());
        return buf.toString();
    }

    /**
     * Main action with the SMS/MMS conversation type, the intent a default SMS viewer answers;
     * isDefaultSmsBrowserSet resolves it.
     */
    private Intent buildDefaultSmsBrowserIntent() {
        Intent defaultSmsBroweserIntent = new Intent();
        defaultSmsBroweserIntent.setAction(Intent.ACTION_MAIN);
        defaultSmsBroweserIntent.setType("vnd.android-dir/mms-sms");
        return defaultSmsBroweserIntent;
    }

    /**
     * If this app already resolves the viewer intent, a confirm dialog lets the user give up the
     * default: it enables the component, shows the switch off and clears the cached flag.
     * Otherwise a guide dialog walks the user into the system chooser.
     */
    public void clickDefaultSmsBrowser(View view) {
        final Intent intent = buildDefaultSmsBrowserIntent();
        if (isHandledByThisApp(intent)) {
            final CancelConfirmDialog dialog = new CancelConfirmDialog();
            dialog.showWithMessage(getSupportFragmentManager(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                    case R.id.cancel_confrim_dialog_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.cancel_confrim_dialog_confirm:
                        enableSmsBrowserComponents();
                        setSwitchBackground(defaultSmsBrowserSwitcher, false);
                        isDefaultSmsBrowser = false;
                        KpiManager.removeKpiAsync("");
                        dialog.dismiss();
                        break;
                    }
                }
            }, "");

        } else {
            isDefaultSmsBrowser = false;

            final DefaultSmsGuideDialog guideDialog = new DefaultSmsGuideDialog(this);
            guideDialog.setConfirmListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The component is enabled before launching so the chooser can offer this app,
                    // then disabled right after startActivity returns.
                    enableSmsBrowserComponents();
                    startActivity(intent);
                    disableSmsBrowserComponents();
                    guideDialog.dismiss();
                }
            });
            guideDialog.show();
        }
    }

    /**
     * SENDTO with an empty smsto: address is the intent a default SMS sender answers.
     */
    private Intent buildDefaultSmsSenderIntent() {
        Intent defaultSmsSenderIntent = new Intent();
        defaultSmsSenderIntent.setAction(Intent.ACTION_SENDTO);
        defaultSmsSenderIntent.setData(Uri.parse("smsto:"));
        return defaultSmsSenderIntent;
    }

    public void clickDefaultSmsSender(View view) {
        final Intent intent = buildDefaultSmsSenderIntent();
        intent.putExtra("Sogou_Default_Sms_Sender", true);
        // Same flow as clickDefaultSmsBrowser, applied to the sending intent and the sending
        // component.
        if (isHandledByThisApp(intent)) {
            final CancelConfirmDialog dialog = new CancelConfirmDialog();
            dialog.showWithMessage(getSupportFragmentManager(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                    case R.id.cancel_confrim_dialog_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.cancel_confrim_dialog_confirm:
                        enableSmsSenderComponents();
                        setSwitchBackground(defaultSmsSenderSwitcher, false);
                        isDefaultSmsSender = false;
                        KpiManager.removeKpiAsync("");
                        dialog.dismiss();
                        break;
                    }
                }
            }, "");

        } else {
            isDefaultSmsSender = false;

            final DefaultSmsGuideDialog guideDialog = new DefaultSmsGuideDialog(this);
            guideDialog.setConfirmListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    enableSmsSenderComponents();
                    startActivity(intent);
                    disableSmsSenderComponents();
                    guideDialog.dismiss();
                }
            });
            guideDialog.show();
        }
    }

    private boolean isDefaultSmsBrowserSet() {
        final Intent intent = buildDefaultSmsBrowserIntent();
        return isHandledByThisApp(intent);
    }

    private boolean isDefaultSmsSenderSet() {
        final Intent intent = buildDefaultSmsSenderIntent();
        return isHandledByThisApp(intent);
    }

    /**
     * With MATCH_DEFAULT_ONLY, resolveActivity gives the preferred handler or, when none is
     * chosen, the system resolver; the result is true only when the preferred handler is in this
     * package.
     */
    private boolean isHandledByThisApp(Intent intent) {
        final ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null && getPackageName().equals(resolveInfo.activityInfo.packageName);
    }

    // 发短信
    private void enableSmsSenderComponents() {
        // DONT_KILL_APP keeps this process running while its own component state changes.
        getPackageManager().setComponentEnabledSetting(
                new ComponentName(this, MockupSendingSmsActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        isDefaultSmsSenderSet();
    }

    private void enableSmsBrowserComponents() {
        getPackageManager().setComponentEnabledSetting(
                new ComponentName(this, MockupSmsActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        isDefaultSmsBrowserSet();
    }

    private void disableSmsBrowserComponents() {
        getPackageManager().setComponentEnabledSetting(
                new ComponentName(this, MockupSmsActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    private void disableSmsSenderComponents() {
        getPackageManager().setComponentEnabledSetting(
                new ComponentName(this, MockupSendingSmsActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Picture dialog shown before the system chooser; the caller supplies the confirm action,
     * which launches the chooser.
     */
    private class DefaultSmsGuideDialog extends Dialog {
        private TextView confirmButton;
        private View.OnClickListener confirmListener;

        DefaultSmsGuideDialog(Context context) {
            super(context, R.style.transBgDlg);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.set_default_guide_dlg);
            confirmButton = (TextView) this.findViewById(R.id.setDefault_guideDlg_confirm);
            ImageView pic = (ImageView) this.findViewById(R.id.setDefault_guideDlg_pic);
            // The first guide picture is used on one vendor's system and on API 15 and below; the
            // second picture is used on any other build above API 15.
            if (DeviceInfo2.getMiuiInfo().isMiui) {
                pic.setImageResource(R.drawable.set_default_guide_1);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                pic.setImageResource(R.drawable.set_default_guide_2);
            } else {
                pic.setImageResource(R.drawable.set_default_guide_1);
            }
        };

        @Override
        public void show() {
            // confirmButton is created in onCreate, which Dialog runs during the first show, so
            // the listener can only be attached after super.show().
            super.show();
            if (confirmListener != null) {
                confirmButton.setOnClickListener(confirmListener);
            }
        }

        /**
         * Must be called before show; show attaches the listener once the button exists.
         */
        void setConfirmListener(View.OnClickListener c) {
            confirmListener = c;
        }
    }
}
