package com.sg.quaririo.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.sg.quaririo.event.CallItemEvent;
import com.sg.quaririo.event.RecordProgressEvent;
import com.sg.quaririo.event.SoundPathEvent;
import com.sg.quaririo.model.ChatMessage;
import com.sg.quaririo.ui.fragment.PhoneCallDetailsFragment;
import com.sg.quaririo.ui.presenter.PhoneChatMessagePresenter;
import com.sg.quaririo.util.CommonUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One call of the assistant: its transcript, hang-up while it goes on, playback and call-back
 * once it ended. Started by the call list with the record's extras; hands the presenter's events
 * to the fragment. After a hang-up it returns result 100 with the session, which the list ends.
 */
public class PhoneCallDetailsActivity extends PhoneBackActivity {
    private PhoneCallDetailsFragment fragment;
    private ChatMessage call;

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        call = new ChatMessage();
        call.setType(intent.getStringExtra("PHONE_LABEL"));
        call.setTime(intent.getStringExtra("PHONE_CREATE_TIME"));
        call.setPhoneNumber(intent.getStringExtra("CALLING_NUMBER"));
        call.setSessionId(intent.getStringExtra("SESSION_ID"));
        call.setStatus(intent.getBooleanExtra("PHONE_CALL_STATE", true) ? "ended" : "calling");
        call.setName(intent.getStringExtra("PHONE_CONTACT_NAME"));
        mTVTitle.setText(TextUtils.isEmpty(call.getName()) ? call.getPhoneNumber() : call.getName());
        mOperator.setVisibility(View.GONE);
        CommonUtils.registerEventBus(this);
    }

    @Override
    protected Fragment getFragment() {
        fragment = PhoneCallDetailsFragment.getInstance(call);
        return fragment;
    }

    @Override
    void clickOperator() {
    }

    @Override
    public void onDestroy() {
        CommonUtils.unregisterEventBus(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSoundPath(SoundPathEvent event) {
        fragment.setSoundPath(event.getName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgress(RecordProgressEvent event) {
        fragment.setSoundProgress(event.getValue());
    }

    /** The transcript of a call that goes on is reloaded on the presenter's timer. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(PhoneChatMessagePresenter.RefreshDataCancel event) {
        fragment.refreshData(call.getStatus());
    }

    /** The server reported the call ended. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnded(PhoneChatMessagePresenter.HangUpEvent event) {
        fragment.refreshData(event.chatMessage.getStatus());
    }

    /** The user's hang-up went through. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHungUp(CallItemEvent event) {
        fragment.refreshData("ended");
        setResult(100, new Intent().putExtra("SESSION_ID", call.getSessionId()));
    }
}
