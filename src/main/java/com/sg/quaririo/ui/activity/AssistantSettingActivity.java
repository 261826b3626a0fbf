/*
 * Settings screen for the voice assistant: it offers call-forwarding dial codes for the user's
 * carrier, lets the user pick one of two assistant voices, and links to help, alias and address
 * screens. initServiceTypeItem reads the carrier name and service number from preferences, and
 * onClick passes them to CallForwardCodes to build the code that the confirm dialogs offer to
 * dial. Picking a voice sends the choice through the presenter, downloads a sample and plays it on
 * the shared player. isStartPlay blocks a second pick until the download callback returns. The
 * activity listens to its own player so the speaker animation freezes on stop or completion, and
 * it closes itself when an UnbindEvent arrives.
 */
package com.sg.quaririo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callback.ResultCallback;
import com.sg.quaririo.R;
import com.sg.quaririo.event.UnbindEvent;
import com.sg.quaririo.playback.BasePlayer;
import com.sg.quaririo.playback.base.AudioPlayer;
import com.sg.quaririo.playback.api.PlayerListener;
import com.sg.quaririo.util.AssistantVoice;
import com.sg.quaririo.util.CallForwardCodes;
import com.sg.quaririo.util.Clipboard;
import com.sg.quaririo.util.CommonUtils;
import com.sg.quaririo.util.PreferenceUtil2;
import com.sg.quaririo.ui.presenter.QuariRioUserConfigPresenter;
import com.sg.quaririo.views.CustomDialog;
import com.lormetec.util.Logger2;
import com.lormetec.util.NetworkUtil2;
import com.lormetec.util.StringUtils;
import com.lormetec.util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssistantSettingActivity extends Activity implements View.OnClickListener,PlayerListener {
    /** 运营商 **/
    private String providersName;
    /** 服务号码 **/
    private String telephoneNumber;
    /**
     * Animation of the speaker icon last started by playAnimation; only this one is frozen by
     * stopAnimationDrawable.
     */
    private AnimationDrawable animationDrawable;

    private ImageView imageViewWoman;
    private ImageView imageViewMan;

    /**
     * Assistant name reloaded in onResume; it is shown on screen and also sent with every voice
     * choice in playVoice.
     */
    private String role_name;

    private  TextView textViewMan;

    private  TextView textViewWoman;

    /**
     * View id of the speaker icon whose sample was last prepared; onReady compares it with the
     * tapped voice so a repeat tap on the playing voice stops it instead of restarting.
     */
    private int lastReesId;

    /**
     * Single player shared by both voice samples; onDestroy sets it to null, so code that can run
     * later must check for null first.
     */
    private AudioPlayer basePlay = new BasePlayer();

    /**
     * Set when a voice tap starts work and cleared when the network check fails or the sample
     * callback runs; volatile so a clear made on a callback thread is seen by the next tap on the
     * UI thread.
     */
    private volatile boolean isStartPlay = false;

    private static final String TAG = "AssistantSettingActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistant_setting);
        initActionBar();
        initServiceTypeItem();
        initVoiceItem();
        // Listening to the player lets onStopped and onComplete freeze the speaker animation.
        basePlay.addListener(this);
        // Paired with the unregister in onDestroy; while registered, unbind can close the screen.
        CommonUtils.registerEventBus(this);
    }

    private void initActionBar() {
        ImageView back = (ImageView) findViewById(R.id.icon_arrow);
        TextView textView = (TextView) findViewById(R.id.action_bar_tv);
        textView.setText("设置");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化服务类型面板
     */
    private void initServiceTypeItem() {
        // The service number is stored per account under a key built from the phone number, e.g.
        // phone 123 gives key SERVICE_NUMBER_123; a missing carrier or service number reads as
        // "-1".
        String phoneNumber = (String) PreferenceUtil2.get(this, "PHONE_NUMBER", "");
        providersName = (String) PreferenceUtil2.get(this, "providers_name", "-1");
        telephoneNumber = (String) PreferenceUtil2.get(this, "SERVICE_NUMBER_" + phoneNumber, "-1");
        FrameLayout serviceItem = (FrameLayout) findViewById(R.id.serviceItem);
        TextView serviceInfo = (TextView) findViewById(R.id.tv_service_info);
        // Only the carrier matching this literal hides the extra item; any other value, including
        // the "-1" default, shows it with the no-answer text.
        if ("电信".equals(providersName)) {
            serviceItem.setVisibility(View.GONE);
        } else {
            serviceItem.setVisibility(View.VISIBLE);
            serviceInfo.setText(R.string.no_answer_call_forwarding);
        }

        // The method runs again after the help screen returns, which simply replaces these
        // listeners with the same one.
        findViewById(R.id.button_busy_open).setOnClickListener(this);
        findViewById(R.id.button_busy_shut).setOnClickListener(this);
        findViewById(R.id.button_no_answer_open).setOnClickListener(this);
        findViewById(R.id.button_no_answer_shut).setOnClickListener(this);
        findViewById(R.id.button_shutdown_open).setOnClickListener(this);
        findViewById(R.id.button_shutdown_shut).setOnClickListener(this);
        findViewById(R.id.setting_help).setOnClickListener(this);
        findViewById(R.id.alias_bt).setOnClickListener(this);
        findViewById(R.id.bt_setting_address).setOnClickListener(this);
    }

    private void initVoiceItem() {
        imageViewWoman =(ImageView)findViewById(R.id.woman_voice);
        imageViewMan =(ImageView)findViewById(R.id.man_voice);
        imageViewMan.setOnClickListener(this);
        imageViewWoman.setOnClickListener(this);
        textViewMan = (TextView)findViewById(R.id.man_voice_title) ;
        textViewWoman = (TextView)findViewById(R.id.woman_voice_title) ;
        // Only the stored value "male" preselects the male voice; any other value, including
        // "female" or the "-1" default, keeps the images from the layout and only whitens the
        // female title.
        String type = (String) PreferenceUtil2.get(this,"voice_assistant_type","-1");
        if("male".equals(type)){
            imageViewMan.setImageResource(R.drawable.man_voice_check);
            imageViewWoman.setImageResource(R.drawable.woman_voice_uncheck);
            PreferenceUtil2.putValue(this,"voice_assistant_type","male");
            setTextViewColor(textViewWoman,getResources().getColor(R.color.text_title));
            setTextViewColor(textViewMan,getResources().getColor(R.color.whiter));
            findViewById(R.id.woman_voice_view).setBackgroundResource(R.drawable.voice);
        } else {
            setTextViewColor(textViewWoman,getResources().getColor(R.color.whiter));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, not just in onCreate, so a name saved while another screen was
        // open shows on return.
        role_name = (String) PreferenceUtil2.get(this,"role_name",getString(R.string.phone_setting_default_name));
        Logger2.log(TAG, Logger2.debug ? "role_name = "+role_name : "");
        TextView nameText = (TextView)findViewById(R.id.jizhu);
        // An empty stored name falls back to the default string.
        if(StringUtils.isEmpty(role_name)){
            nameText.setText(getString(R.string.phone_setting_default_name));
        } else {
            nameText.setText(role_name);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped whenever the screen leaves view, so a sample never keeps playing
        // behind another screen.
        if (basePlay != null) {
            if(basePlay.isPlaying()){
                basePlay.stop();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no UnbindEvent is delivered during teardown.
        CommonUtils.unregisterEventBus(this);
        super.onDestroy();
        if (basePlay != null) {
            basePlay.removeListener(this);
            // Nulling the player makes any download callback that arrives later return early in
            // onReady.
            basePlay = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Each guarded branch runs its network check only when the id matches, because &&
        // short-circuits; if the check fails, no later branch can match the same id, so the tap
        // does nothing.
        int viewId = v.getId();
        if(viewId == R.id.woman_voice&&CommonUtils.checkNetworkAvailable(this)){
            // A tap while an earlier sample is still being fetched is ignored.
            if(!isStartPlay){
                isStartPlay = true;
                imageViewWoman.setImageResource(R.drawable.woman_voice_check);
                imageViewMan.setImageResource(R.drawable.man_voice_uncheck);
                ImageView voiceImageViewMan = (ImageView) findViewById(R.id.man_voice_view);
                voiceImageViewMan.setImageResource(R.drawable.sound_grey);
                setTextViewColor(textViewWoman,getResources().getColor(R.color.whiter));
                setTextViewColor(textViewMan,getResources().getColor(R.color.text_title));
                playVoice(R.id.woman_voice_view,"female");
            }
        } else if(viewId == R.id.man_voice&&CommonUtils.checkNetworkAvailable(this)){
            if(!isStartPlay){
                isStartPlay = true;
                imageViewMan.setImageResource(R.drawable.man_voice_check);
                imageViewWoman.setImageResource(R.drawable.woman_voice_uncheck);
                ImageView voiceImageView = (ImageView) findViewById(R.id.woman_voice_view);
                voiceImageView.setImageResource(R.drawable.sound_grey);
                setTextViewColor(textViewWoman,getResources().getColor(R.color.text_title));
                setTextViewColor(textViewMan,getResources().getColor(R.color.whiter));
                playVoice(R.id.man_voice_view,"male");
            }
        } else if(viewId == R.id.button_busy_open&&CommonUtils.checkNetworkAvailable(this)){
            // The first argument picks the forwarding kind: 1 for the busy buttons, 2 for no
            // answer, 3 for shutdown. Activate codes also take the service number; cancel codes
            // need only the carrier.
            dialogShow(CallForwardCodes.buildActivateCode(1, providersName,telephoneNumber),getString(R.string.open_online_forward_string));
        } else if(viewId == R.id.button_busy_shut&&CommonUtils.checkNetworkAvailable(this)){
            closedServiceDialogShow(CallForwardCodes.buildCancelCode(1, providersName),getString(R.string.stop_online_forward_string));
        } else if(viewId == R.id.button_no_answer_open&&CommonUtils.checkNetworkAvailable(this)){
            dialogShow(CallForwardCodes.buildActivateCode(2, providersName,telephoneNumber),getString(R.string.open_none_forward_string));
        } else if(viewId == R.id.button_no_answer_shut&&CommonUtils.checkNetworkAvailable(this)){
            closedServiceDialogShow(CallForwardCodes.buildCancelCode(2, providersName),getString(R.string.stop_none_forward_string));
        } else if(viewId == R.id.button_shutdown_open&&CommonUtils.checkNetworkAvailable(this)){
            dialogShow(CallForwardCodes.buildActivateCode(3, providersName,telephoneNumber),getString(R.string.open_close_forward_string));
        } else if(viewId == R.id.button_shutdown_shut&&CommonUtils.checkNetworkAvailable(this)){
            closedServiceDialogShow(CallForwardCodes.buildCancelCode(3, providersName),getString(R.string.stop_close_forward_string));
        } else if(viewId == R.id.setting_help){
            Intent intent = new Intent();
            intent.setClass(this, SettingHelpActivity.class);
            // onActivityResult checks request code 100 to decide whether to reload the service
            // panel.
            startActivityForResult(intent, 100);
        } else if (viewId == R.id.alias_bt) {
            Intent intent = new Intent();
            intent.setClass(this, AliasSettingActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.bt_setting_address&&CommonUtils.checkNetworkAvailable(this)) {
            CommonUtils.sendPingbackFlagged("me_sttn_addr_ch",1,this);
            startActivity(new Intent(this, PhoneAddressActivity.class));
        }

    }

    /**
     * Swaps in the animated drawable and keeps it in animationDrawable so stopAnimationDrawable
     * can halt it later; playVoice calls this through runOnUiThread.
     */
    private void playAnimation(int viewId) {
        ImageView voiceImageView = (ImageView) findViewById(viewId);
        voiceImageView.setImageResource(R.drawable.animation_voice);
        animationDrawable = (AnimationDrawable) voiceImageView.getDrawable();
        animationDrawable.start();
    }

    /**
     * Starts two independent requests: the config update stores the type locally only on success,
     * while the sample download plays the file whatever the config result.
     */
    private void playVoice(final int viewId,final String type) {
        if(!NetworkUtil2.isNetworkAvailable(this)){
            ToastUtils.showToast(this,"请联网后再试");
            // Clearing the flag lets the user tap again once the network is back.
            isStartPlay = false;
        } else {
            String phoneNumber = (String) PreferenceUtil2.get(this, "PHONE_NUMBER", "");
            QuariRioUserConfigPresenter presenter = new QuariRioUserConfigPresenter(this, phoneNumber);
            presenter.setUserConfigRequest(type,role_name, new ResultCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    // The saved type changes only after the presenter reports success; on failure
                    // the stored preference keeps its previous value even though the highlight has
                    // already moved.
                    PreferenceUtil2.putValue(getBaseContext(),"voice_assistant_type",type);
                }

                @Override
                public void onFailure(Object... objects) {
                    QuariRioUserConfigPresenter.showErrorMessage(AssistantSettingActivity.this);
                }
            });
            AssistantVoice.downloadAssistantVoice(this, type, new AssistantVoice.VoiceReadyCallback() {
                @Override
                public void onReady(final String filePath) {
                    // A local copy is read once so a concurrent null from onDestroy cannot strike
                    // between the check and the calls.
                    final AudioPlayer player = basePlay;
                    if (player == null) {
                        isStartPlay = false;
                        return;
                    }
                    // Example: the male sample is playing and the user taps the male voice again,
                    // so lastReesId equals man_voice_view and playback stops. Tapping the female
                    // voice instead prepares its file and moves the animation.
                    if (player.isPlaying() && lastReesId == viewId) {
                        player.stop();
                        isStartPlay = false;
                    } else {
                        lastReesId = viewId;
                        player.prepare(filePath);
                        // Animation work is posted to the UI thread because the download callback
                        // may arrive on another thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playAnimation(viewId);
                            }
                        });
                        // Cleared after the prepare call so the next tap can start a new sample.
                        isStartPlay = false;
                    }
                }
            });
        }

    }

    /**
     * Null check skips views that were not found.
     */
    private void setTextViewColor(TextView textView,int color){
        if(textView!=null){
            textView.setTextColor(color);

        }
    }

    /**
     * An empty code is never dialed.
     */
    private void call(String strNumber){
        if (!TextUtils.isEmpty(strNumber)) {
            Clipboard.dial(this, strNumber);
        }
    }

    /**
     * Holds the most recently built dialog; the click handlers read this field when clicked, so
     * they act on whichever dialog was built last.
     */
    Dialog dialog;

    @Override
    public void finish() {
        super.finish();
        // Every exit path gets the slide transition, including the back arrow and the UnbindEvent.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onPreparing(String uri) {

    }

    @Override
    public void onPrepared(String uri) {

    }

    @Override
    public void onPause(String uri) {

    }

    @Override
    public void onPlay(String uri) {

    }

    @Override
    public void onStopped(String uri) {
        // Stopping, whether from onStop or a repeat tap, freezes the speaker animation.
        stopAnimationDrawable();
    }

    @Override
    public void onComplete(String uri) {
        stopAnimationDrawable();
    }

    @Override
    public void onError(String uri, int errorType, int errorExtra) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the help screen re-reads the carrier and service number.
        if(requestCode == 100&& resultCode == 1){
            initServiceTypeItem();
        }
    }

    /**
     * 开通业务功能
     */
    private void dialogShow(final String strNumber,String title) {
        // The displayed number turns each %23 back into #, while the handlers dial the string as
        // built. Tapping the number or the set button dials and closes; the close icon only
        // closes.
        dialog = new CustomDialog.Builder(this).cancelTouchout(false).
                view(R.layout.dialog_set_call_forward_layout).
                style(R.style.MyDialog).
                setContent(R.id.tv_title, title).
                setContent(R.id.tv_number, strNumber.replace("%23","#")).
                setContent(R.id.tv_content, getString(R.string.open_forward_content_before) + title + getString(R.string.open_forward_content_after)).
                addViewOnclick(R.id.iv_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                }).addViewOnclick(R.id.tv_number, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        call(strNumber);
                        dialog.cancel();
                    }
                }).addViewOnclick(R.id.tv_set, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        call(strNumber);
                        dialog.cancel();
                    }
                }).build();
        dialog.show();
    }

    /**
     * 取消业务功能
     */
    private void closedServiceDialogShow(final String strNumber,String title) {
        // Same layout and handlers as dialogShow but fed a cancel code; the body text is built
        // from the same open_forward_content strings.
        dialog = new CustomDialog.Builder(this).cancelTouchout(false).
                view(R.layout.dialog_set_call_forward_layout).
                style(R.style.MyDialog).
                setContent(R.id.tv_title, title).
                setContent(R.id.tv_number, strNumber.replace("%23","#")).
                setContent(R.id.tv_content, getString(R.string.open_forward_content_before) + title + getString(R.string.open_forward_content_after)).
                addViewOnclick(R.id.iv_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                }).addViewOnclick(R.id.tv_number, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        call(strNumber);
                        dialog.cancel();
                    }
                }).addViewOnclick(R.id.tv_set, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        call(strNumber);
                        dialog.cancel();
                    }
                }).build();
        dialog.show();
    }

    private void stopAnimationDrawable(){
        // Posted to the UI thread because player callbacks are not assumed to arrive on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(animationDrawable!=null&&animationDrawable.isRunning()){
                    // Frame index 3 is selected before stopping so the icon rests on a fixed frame
                    // rather than wherever the cycle was.
                    animationDrawable.selectDrawable(3);
                    animationDrawable.stop();
                }
            }
        });
    }

    /**
     * Delivered on the main thread, so finish and its transition run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unbind(UnbindEvent unbindEvent){
        finish();
    }
}
