/*
 * Shows one call's messages in a pull-to-refresh list and lays status bars over it in mFLAll,
 * chosen by the message's status ("calling" or not) and by network availability. The message comes
 * from the arguments built in getInstance and goes to every presenter this fragment creates. Each
 * refresh callback then rebuilds the top banner and the bottom bar and checks whether to show a
 * new-message tip or scroll to the end. Recording playback runs through a BasePlayer whose
 * PlayerListener callbacks update the wave view, time label and start icon. Playback, seeking and
 * the progress display share position, step_len and isPause. The top banners share the list's
 * topMargin, and the bottom bars share its bottomMargin, so the last show or hide call decides the
 * margin.
 */
package com.sg.quaririo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.quaririo.R;
import com.sg.quaririo.model.ChatMessage;
import com.sg.quaririo.playback.BasePlayer;
import com.sg.quaririo.playback.base.AudioPlayer;
import com.sg.quaririo.playback.api.PlayerListener;
import com.sg.quaririo.util.Clipboard;
import com.sg.quaririo.util.PreferenceUtil2;
import com.sg.quaririo.util.CommonUtils;
import com.sg.quaririo.ui.activity.PhoneAddressActivity;
import com.sg.quaririo.ui.adapter.factory.QuariRioCallDetailsTypeFactory;
import com.sg.quaririo.ui.presenter.PhoneChatMessagePresenter;
import com.evrovan.adapter.AdapterTypeFactory;
import com.evrovan.adapter.ItemClickListener;
import com.evrovan.fragment.NormalRefreshRecyclerFragment;
import com.evrovan.presenter.BaseRefreshPresenter;
import com.lormetec.util.Logger2;
import com.lormetec.util.NetworkUtil2;
import com.lormetec.util.ScreenUtils;
import com.lormetec.util.ToastUtils;

import java.util.Random;

import rm.com.audiowave.AudioWaveView;
import rm.com.audiowave.OnProgressListener;
import rm.com.audiowave.OnSamplingListener;

/**
 * 通话详情界面
 */
public class PhoneCallDetailsFragment extends NormalRefreshRecyclerFragment implements PlayerListener {
    /**
     * Tag passed to Logger2. The debug-only messages built below are replaced by an empty string
     * when Logger2.debug is off.
     */
    private static final String TAG = "PhoneCallDetailsFragment";
    // 传递到fragment里面来的数据
    private ChatMessage mChatMessage;
    // 挂断电话View
    private View mHangUpView;
    // 加标签View
    private View mAddressView;
    // 语音播放器
    private AudioPlayer basePlay;
    // 播放语音View
    private View mVoiceView;
    // 播放语音中顶部通话中提示信息
    private TextView mCallingTipView;
    // 播放语音中顶部网络连接不可用提示信息
    private TextView mNetWorkTipView;
    // 语音控制
    private AudioWaveView waveView;
    // 语音播放中开始暂停button
    private ImageView iv_start;
    // 播放时间
    private TextView mTimeLabel;
    // 语音播放中拨打电话View
    private View mCallItemView;
    // 标签信息textView
    private TextView textViewAddressView;
    // 新消息View
    private View mNewMsgView;
    // 播放位置
    private int position = 0;
    // 每单位播放时间对应的进度
    double step_len;
    // 音频总时长
    int totalTime;
    // 最后一项的位置
    private int lastItemPosition;
    // 最后一个可见项的位置
    private int lastVisibleItemPosition;
    // 是否显示新消息,默认不显示
    private boolean showNewMsg = false;

    /**
     * Stores the message in the new instance's arguments, so other fragments keep their own message
     * and a fragment the system recreates gets its message back.
     */
    public static PhoneCallDetailsFragment getInstance(ChatMessage chatMessage) {
        Bundle args = new Bundle();
        // Every instance is created with "support_delete" set to true.
        args.putBoolean("support_delete", true);
        // ChatMessage travels as a Serializable, and onCreate reads it back under the same
        // "chat_message" key.
        args.putSerializable("chat_message", chatMessage);
        PhoneCallDetailsFragment fragment = new PhoneCallDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BaseRefreshPresenter getPresenter() {
        // Every call builds a new presenter bound to this fragment's message, so the message
        // must already be set.
        return new PhoneChatMessagePresenter(this, mChatMessage);
    }

    @Override
    protected AdapterTypeFactory createBaseAdapterTypeFactory() {
        // Supplies the factory that maps each row of the call details list to its view type.
        return new QuariRioCallDetailsTypeFactory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set in getInstance; a fragment built another way has no
        // arguments, and this line fails.
        mChatMessage = (ChatMessage) getArguments().getSerializable("chat_message");
        // Each fragment owns its own player and registers itself as listener, so the
        // PlayerListener callbacks below drive the playback UI until onDestroy unregisters it.
        basePlay = new BasePlayer();
        basePlay.addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter may not exist yet on the first resume, so the refresh is skipped then.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // A live call gets the calling banner. Any other status asks the presenter for address
        // info for the number saved under "PHONE_NUMBER", or for "-1" when none is saved.
        if ("calling".equals(mChatMessage.getStatus())) {
            setCallingTipsView(true);
        } else {
            String phoneNumber = (String) PreferenceUtil2.get(mContext, "PHONE_NUMBER", "-1");
            ((PhoneChatMessagePresenter) mPresenter).getAddress(phoneNumber);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses rather than stops, so position is kept. Once the player reports the pause through
        // onPause(String), isPause lets the start button resume.
        if (basePlay != null) {
            basePlay.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (basePlay != null) {
            // Unregisters and drops the player so no callback reaches this fragment after
            // destruction. The null checks elsewhere rely on basePlay being null here.
            basePlay.removeListener(this);
            basePlay = null;
        }
        ((PhoneChatMessagePresenter) mPresenter).setRefresh(false);
    }

    @Override
    protected void configRecyclerView(RecyclerView recyclerView) {
        // A vertical, non-reversed list keeps the newest item at index count-1, which is where the
        // new-message tip and getItemPosition scroll to.
        mRVType.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The periodic refresh starts only when the device is online and the call is still in
        // progress. Refresh is enabled before the timer starts.
        if (NetworkUtil2.isNetworkAvailable(getBaseActivity())) {
            if ("calling".equals(mChatMessage.getStatus())) {
                if (mPresenter != null) {
                    ((PhoneChatMessagePresenter) mPresenter).setRefresh(true);
                    ((PhoneChatMessagePresenter) mPresenter).timer4RefreshData();
                }
            }
        }
        // Scrolling more than 10 px in either direction sets showNewMsg; smaller moves are
        // ignored. For example, dy=-5 changes nothing, and dy=-20 sets showNewMsg, so the next
        // getItemPosition shows the tip instead of jumping down. Then dy=15 clears the flag and
        // removes the tip.
        mRVType.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy < 0) {
                    // 向上浏览历史消息时允许显示新消息提示
                    if (dy < -10) {
                        showNewMsg = true;
                    }
                } else {
                    // 向下滚动时隐藏新消息提示
                    if (dy > 10) {
                        showNewMsg = false;
                        setNewMsgTipsView(false);
                    }
                }
            }
        });
    }

    @Override
    protected ItemClickListener createComplexItemClickListener() {
        // No presenter means no item click handling.
        return mPresenter != null ? mPresenter.createClicklistener() : null;
    }

    @Override
    protected int getDefaultPic() {
        // Drawable handed to the base fragment for the no-record state.
        return R.drawable.phone_assistant_no_record_bg;
    }

    @Override
    public void onPulldownDataReceived(boolean hasData) {
        // The refresh callbacks mostly end alike: stop pull-down, rebuild the top banner and
        // bottom bar for the current status, then recheck the new-message position.
        super.onPulldownDataReceived(hasData);
        disablePullDown();
        showTopView();
        showBottomView();
        getItemPosition();
    }

    @Override
    public void onPulldownDataCancel() {
        // This cancel path skips getItemPosition, so it neither scrolls nor shows the tip.
        // refreshData("ended") uses this path to swap the bars.
        super.onPulldownDataCancel();
        disablePullDown();
        showTopView();
        showBottomView();
    }

    @Override
    public void onPulldownDataFail() {
        super.onPulldownDataFail();
        disablePullDown();
        showTopView();
        showBottomView();
        getItemPosition();
    }

    @Override
    public void onPullupDataReceived(boolean hasData) {
        super.onPullupDataReceived(hasData);
        disablePullDown();
        showTopView();
        showBottomView();
        getItemPosition();
    }

    @Override
    public void onPullupDataFail() {
        super.onPullupDataFail();
        disablePullDown();
        showTopView();
        showBottomView();
        getItemPosition();
    }

    @Override
    public void onPullupDataCancel() {
        // Unlike the other callbacks, this one does not call the base handler.
        disablePullDown();
        showTopView();
        showBottomView();
        getItemPosition();
    }

    private void showTopView() {
        // Offline: a live call shows the calling banner, and any other status shows the network
        // banner. Online: a live call keeps the calling banner, and any other status removes the
        // network, new-message and calling banners.
        if (!NetworkUtil2.isNetworkAvailable(mContext)) {
            if ("calling".equals(mChatMessage.getStatus())) {
                setCallingTipsView(true);
            } else {
                setNetWorkTipsView(true);
            }
        } else {
            if ("calling".equals(mChatMessage.getStatus())) {
                setCallingTipsView(true);
            } else {
                setNetWorkTipsView(false);
                setNewMsgTipsView(false);
                setCallingTipsView(false);
            }
        }
    }

    private void showBottomView() {
        // Exactly one bottom bar is requested: the hang-up bar while calling, and the
        // playback/callback bar otherwise.
        if ("calling".equals(mChatMessage.getStatus())) {
            showHangUpView(true);
            showCallItemView(false);
        } else {
            showHangUpView(false);
            showCallItemView(true);
        }
    }


    /**
     * 通话中显示挂断部分
     */
    public void showHangUpView(boolean hasShow) {
        if (hasShow) {
            // Adds the bar only when it is not already a child of mFLAll, so repeated calls don't
            // add it twice. The 80 dp bottom margin keeps the list above the bar; at density 2
            // that is 160 px.
            if (mHangUpView == null || mHangUpView.getParent() != mFLAll) {
                initHangUpView();
                mFLAll.addView(mHangUpView);
                ((FrameLayout.LayoutParams) ptrClassicFrameLayout.getLayoutParams()).bottomMargin = (int) (80 * ScreenUtils.screenDensity);
            }
        } else {
            // Hiding resets the shared bottom margin to 0. Callers that swap bars must hide the
            // old one before showing the new one, or the list ends up behind the bar.
            if (mHangUpView != null && mHangUpView.getParent() == mFLAll) {
                mFLAll.removeView(mHangUpView);
                ((FrameLayout.LayoutParams) ptrClassicFrameLayout.getLayoutParams()).bottomMargin = 0;
            }
        }
    }

    /**
     * 播放录音显示部分
     */
    public void showCallItemView(boolean hasShow) {
        if (hasShow) {
            if (mCallItemView == null || mCallItemView.getParent() != mFLAll) {
                // inflate returns null when the fragment has no activity, so the view is added
                // only if it exists.
                initCallItemView();
                if (mCallItemView != null) {
                    mFLAll.addView(mCallItemView);
                    ((FrameLayout.LayoutParams) ptrClassicFrameLayout.getLayoutParams()).bottomMargin = (int) (80 * ScreenUtils.screenDensity);
                }
            }
        } else {
            if (mCallItemView != null && mCallItemView.getParent() == mFLAll) {
                mFLAll.removeView(mCallItemView);
                ((FrameLayout.LayoutParams) ptrClassicFrameLayout.getLayoutParams()).bottomMargin = 0;
            }
        }
    }

    /**
     * 通话中...部分
     */
    public void setCallingTipsView(boolean hasShow) {
        if (hasShow) {
            // The 25 dp top margin matches the 25 dp banner height set in initCallingTipsView, so
            // the list starts just below the banner.
            if (mCallingTipView == null || mCallingTipView.getParent() != mFLAll) {
                initCallingTipsView();
                mFLAll.addView(mCallingTipView);
                ((FrameLayout.LayoutParams) ptrClassicFrameLayout.getLayoutParams()).topMargin = (int) (25 * ScreenUtils.screenDensity);
            }
        } else {
            if (mCallingTipView != null && mCallingTipView.getParent() == mFLAll) {
                mFLAll.removeView(mCallingTipView);
                ((FrameLayout.LayoutParams) ptrClassicFrameLayout.getLayoutParams()).topMargin = 0;
            }
        }
    }

    /**
     * 网络连接不可用提示部分
     */
    private void setNetWorkTipsView(boolean hasShow) {
        if (hasShow) {
            if (mNetWorkTipView == null || mNetWorkTipView.getParent() != mFLAll) {
                // Uses the same shared topMargin as the calling banner, so hiding either banner
                // sets it to 0.
                initNetworkTipsView();
                mFLAll.addView(mNetWorkTipView);
                ((FrameLayout.LayoutParams) ptrClassicFrameLayout.getLayoutParams()).topMargin = (int) (25 * ScreenUtils.screenDensity);
            }
        } else {
            if (mNetWorkTipView != null && mNetWorkTipView.getParent() == mFLAll) {
                mFLAll.removeView(mNetWorkTipView);
                ((FrameLayout.LayoutParams) ptrClassicFrameLayout.getLayoutParams()).topMargin = 0;
            }
        }
    }

    /**
     * 加标签部分
     */
    private void setAddressTipsView(boolean hasShow) {
        if (hasShow) {
            if (mAddressView == null || mAddressView.getParent() != mFLAll) {
                // The address prompt also drives the shared topMargin, so hiding it clears the
                // margin for any banner still shown.
                initAddressItemView();
                mFLAll.addView(mAddressView);
                ((FrameLayout.LayoutParams) ptrClassicFrameLayout.getLayoutParams()).topMargin = (int) (25 * ScreenUtils.screenDensity);
            }
        } else {
            if (mAddressView != null && mAddressView.getParent() == mFLAll) {
                mFLAll.removeView(mAddressView);
                ((FrameLayout.LayoutParams) ptrClassicFrameLayout.getLayoutParams()).topMargin = 0;
            }
        }
    }

    /**
     * 新消息显示部分
     */
    public void setNewMsgTipsView(boolean hasShow) {
        if (hasShow) {
            if (mNewMsgView == null || mNewMsgView.getParent() != mFLAll) {
                // The view is inflated even when it won't be added. With 10 items and last visible
                // index 6 the gap is 4, so the tip is shown; with index 8 the gap is 2, so it is
                // not. An index of -1 means nothing is visible, and the tip stays hidden.
                initNewMsgItemView();
                //最后可见项之后还有两项以上时显示
                if (lastItemPosition - lastVisibleItemPosition > 2 && lastVisibleItemPosition != -1) {
                    mFLAll.addView(mNewMsgView);
                }
            }
        } else {
            // Removed only if attached, so hiding an unshown tip does nothing.
            if (mNewMsgView != null && mNewMsgView.getParent() == mFLAll) {
                mFLAll.removeView(mNewMsgView);
            }
        }
    }

    /**
     * 播放录音界面显示部分
     */
    private void setVoiceView(boolean hasShow) {
        if (hasShow) {
            if (mVoiceView == null || mVoiceView.getParent() != mFLAll) {
                // Opening the bar sets the icon to pause. If the player already has a source, it
                // is prepared again at the stored position; otherwise the presenter is asked for
                // the recording info.
                initVoiceViewItemView();
                if (iv_start != null) {
                    iv_start.setImageResource(R.drawable.voice_pause_selector);
                }
                // The log text is built only in debug mode; otherwise an empty string is logged.
                Logger2.log(TAG, Logger2.debug ? ("basePlay.getSource() = " + basePlay.getSource()) : "");
                if (!TextUtils.isEmpty(basePlay.getSource())) {
                    setSoundPath(basePlay.getSource());
                } else {
                    if (mPresenter != null) {
                        ((PhoneChatMessagePresenter) mPresenter).getRecordInfo();
                    }
                }
                mFLAll.addView(mVoiceView);
                ((FrameLayout.LayoutParams) ptrClassicFrameLayout.getLayoutParams()).bottomMargin = (int) (80 * ScreenUtils.screenDensity);
            }
        } else {
            if (mVoiceView != null && mVoiceView.getParent() == mFLAll) {
                mFLAll.removeView(mVoiceView);
                ((FrameLayout.LayoutParams) ptrClassicFrameLayout.getLayoutParams()).bottomMargin = 0;
            }
        }
    }

    /**
     * 加载通话中提示语
     */
    private void initCallingTipsView() {
        if (mCallingTipView == null) {
            mCallingTipView = new TextView(mContext);
            // Fixed 25 dp full-width strip, sized to match the top margin reserved for banners.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (ScreenUtils.screenDensity * 25));
            mCallingTipView.setBackgroundColor(Color.parseColor("#ccc2f3cf"));
            mCallingTipView.setText(R.string.phone_assistant_calling);
            mCallingTipView.setTextColor(Color.parseColor("#3caa00"));
            mCallingTipView.setGravity(Gravity.CENTER);
            mCallingTipView.setLayoutParams(params);
            mCallingTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
    }

    /**
     * 加载网络连接不可用提示语
     */
    private void initNetworkTipsView() {
        if (mNetWorkTipView == null) {
            mNetWorkTipView = new TextView(mContext);
            // Same 25 dp geometry as the calling banner, so either can hold the shared top margin.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (ScreenUtils.screenDensity * 25));
            mNetWorkTipView.setBackgroundColor(Color.parseColor("#ccffe1df"));
            mNetWorkTipView.setText(R.string.connect_no_network);
            mNetWorkTipView.setTextColor(Color.parseColor("#ff3b30"));
            mNetWorkTipView.setGravity(Gravity.CENTER);
            mNetWorkTipView.setLayoutParams(params);
            mNetWorkTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
    }

    /**
     * 加载通话中界面
     */
    private void initHangUpView() {
        if (mHangUpView == null) {
            // Anchored bottom-center at wrap-content height, inside the 80 dp bottom margin
            // reserved for bars.
            mHangUpView = inflate(R.layout.item_phone_assistant_hang_up);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mHangUpView.setLayoutParams(params);
            ImageView iv_hang_up = (ImageView) mHangUpView.findViewById(R.id.iv_hang_up);
            // 50 dp square button with 5 dp above and 4 dp below.
            LinearLayout.LayoutParams iv_hang_up_params = new LinearLayout.LayoutParams((int) (50 * ScreenUtils.screenDensity), (int) (50 * ScreenUtils.screenDensity));
            iv_hang_up_params.gravity = Gravity.CENTER;
            iv_hang_up_params.topMargin = (int) (5 * ScreenUtils.screenDensity);
            iv_hang_up_params.bottomMargin = (int) (4 * ScreenUtils.screenDensity);
            iv_hang_up.setLayoutParams(iv_hang_up_params);
            iv_hang_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hanging up needs network; offline it only shows a toast. Online it asks the
                    // presenter to hang up, stops periodic refresh, then sends a pingback with the
                    // message type and number.
                    if (!NetworkUtil2.isNetworkAvailable(mContext)) {
                        ToastUtils.showToast(mContext, R.string.connect_network_todo);
                    } else {
                        if (mPresenter != null) {
                            ((PhoneChatMessagePresenter) mPresenter).HangUp();
                            ((PhoneChatMessagePresenter) mPresenter).setRefresh(false);
                        }
                        StringBuilder str = new StringBuilder();
                        str.append("call_dtl_ro_ch=1")
                                .append("&extra1=1")
                                .append("&extra3=").append(mChatMessage.getType())
                                .append("&extra2=").append(mChatMessage.getPhoneNumber());
                        CommonUtils.sendPingback(str.toString(), 1, mContext);
                    }
                }
            });
        }
    }

    /**
     * 加载播放录音界面
     */
    private void initVoiceViewItemView() {
        if (mVoiceView == null) {
            mVoiceView = inflate(R.layout.item_phone_assistant_voice);
            waveView = (AudioWaveView) mVoiceView.findViewById(R.id.wave);
            mTimeLabel = (TextView) mVoiceView.findViewById(R.id.tv_voice_label);
            // The waveform is filled with 100 KB of random bytes, so its shape comes from no audio
            // data. Only its 0–100 progress is meaningful.
            Random r = new Random();
            byte[] bytes = new byte[1024 * 100];
            r.nextBytes(bytes);
            waveView.setRawData(bytes, new OnSamplingListener() {
                @Override
                public void onComplete() {

                }
            });
            // Wave progress is a percentage. step_len is 100/duration, so a 200-unit duration
            // gives step_len 0.5, and dragging to 40 gives position 80.
            waveView.setProgress(0);
            waveView.setOnProgressListener(new OnProgressListener() {
                @Override
                public void onStartTracking(float v) {
                }

                @Override
                public void onStopTracking(float v) {
                    // Converts the dropped progress back to a playback position and seeks there,
                    // using the example numbers above.
                    position = (int) (v / step_len);
                    if (basePlay != null) {
                        basePlay.seekTo(position);
                    }
                }

                @Override
                public void onProgressChanged(float v, boolean flag) {
                    if (mTimeLabel != null) {
                        // While step_len is still 0 (before onPrepared), the label shows 0 instead
                        // of dividing by zero.
                        mTimeLabel.setText(CommonUtils.formatDuration(step_len == 0 ? 0 : (int) (v / step_len)));
                    }
                }
            });
            iv_start = (ImageView) mVoiceView.findViewById(R.id.iv_voice_start);
            ImageView iv_stop = (ImageView) mVoiceView.findViewById(R.id.iv_voice_stop);
            iv_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.log(TAG, Logger2.debug ? "basePlay.isPlaying() = " + basePlay.isPlaying() : "");
                    // While playing, the button stops playback rather than pausing it. When the
                    // player reports the stop, onStopped resets position and the wave to zero.
                    if (basePlay.isPlaying()) {
                        basePlay.stop();
                        iv_start.setImageResource(R.drawable.voice_playback_selector);
                    } else {
                        if (!NetworkUtil2.isNetworkAvailable(mContext)) {
                            ToastUtils.showToast(mContext, R.string.connect_network_todo);
                        } else {
                            Logger2.log(TAG, Logger2.debug ? "isPause = " + isPause : "");
                            // isPause is set by onPause and cleared by onPlay, onStopped, onError
                            // and onComplete. When true, the current source resumes. Otherwise the
                            // source is prepared again from position, or the recording info is
                            // fetched if there is no source yet.
                            if (isPause) {
                                basePlay.play();
                            } else {
                                Logger2.log(TAG, Logger2.debug ? ("basePlay.getSource() = " + basePlay.getSource()) : "");
                                if (!TextUtils.isEmpty(basePlay.getSource())) {
                                    setSoundPath(basePlay.getSource());
                                } else {
                                    if (mPresenter != null) {
                                        ((PhoneChatMessagePresenter) mPresenter).getRecordInfo();
                                    }
                                }
                            }
                        }
                    }
                }
            });
            iv_stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pauses so position survives. It hides the voice bar before showing the
                    // callback bar, so the callback bar's 80 dp margin is the last one set.
                    if (basePlay != null) {
                        basePlay.pause();
                    }
                    setVoiceView(false);
                    showCallItemView(true);
                }
            });
        }
    }

    /**
     * 加载录音回放和回拨界面
     */
    private void initCallItemView() {
        if (mCallItemView == null) {
            mCallItemView = inflate(R.layout.item_phone_assistant_voice_playback);
            // The view is null when the fragment has no activity, so no listeners are attached
            // then.
            if (mCallItemView != null) {
                ImageView iv_voice = (ImageView) mCallItemView.findViewById(R.id.iv_voice);
                ImageView iv_call = (ImageView) mCallItemView.findViewById(R.id.iv_call);
                iv_voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Playback needs network. The callback bar is hidden before the voice bar
                        // is shown so the voice bar's bottom margin is the one left set.
                        if (!NetworkUtil2.isNetworkAvailable(mContext)) {
                            ToastUtils.showToast(mContext, R.string.connect_network_todo);
                        } else {
                            showCallItemView(false);
                            setVoiceView(true);
                            StringBuilder str = new StringBuilder();
                            // Null fields are sent as empty strings, so the pingback never
                            // contains the text "null".
                            str.append("call_dtl_voice_ch=1")
                                    .append("&extra2=").append(mChatMessage.getPhoneNumber() == null ? "" : mChatMessage.getPhoneNumber())
                                    .append("&extra3=").append(mChatMessage.getType() == null ? "" : mChatMessage.getType())
                                    .append("&extra7=").append(mChatMessage.getName() == null ? "" : mChatMessage.getName());
                            CommonUtils.sendPingback(str.toString(), 1, mContext);
                        }
                    }
                });
                iv_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringBuilder str = new StringBuilder();
                        str.append("call_dtl_cb_ch=1")
                                .append("&extra2=").append(mChatMessage.getPhoneNumber() == null ? "" : mChatMessage.getPhoneNumber())
                                .append("&extra3=").append(mChatMessage.getType() == null ? "" : mChatMessage.getType())
                                .append("&extra7=").append(mChatMessage.getName() == null ? "" : mChatMessage.getName());
                        CommonUtils.sendPingback(str.toString(), 1, mContext);
                        // The number is copied to the clipboard only when it is non-empty.
                        if (mChatMessage != null && !TextUtils.isEmpty(mChatMessage.getPhoneNumber())) {
                            Clipboard.copy(mContext, mChatMessage.getPhoneNumber());
                        }
                    }
                });
            }
        }
    }

    /**
     * init加载新消息模块
     */
    private void initNewMsgItemView() {
        if (mNewMsgView == null) {
            mNewMsgView = inflate(R.layout.item_phone_assistant_new_msg);
            FrameLayout.LayoutParams newMsgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Pinned bottom-right, 92 dp up, which keeps it above the 80 dp bottom bar.
            newMsgParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            newMsgParams.bottomMargin = (int) (92 * ScreenUtils.screenDensity);
            mNewMsgView.setLayoutParams(newMsgParams);
            LinearLayout lv_new_msg = (LinearLayout) mNewMsgView.findViewById(R.id.lv_new_msg);
            lv_new_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps to the newest item and removes the tip.
                    mRVType.scrollToPosition(mAdapter.getItemCount() - 1);
                    setNewMsgTipsView(false);
                }
            });
        }
    }

    /**
     * init加载添加标签模块
     */
    private void initAddressItemView() {
        if (mAddressView == null) {
            mAddressView = inflate(R.layout.item_phone_assistant_label_tips);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mAddressView.setLayoutParams(params);
            // This text view exists only after initAddressItemView runs, which is why
            // setAddressItemText shows the prompt before setting text.
            textViewAddressView = (TextView) mAddressView.findViewById(R.id.tv_label_tips);
            ImageView lv_label_close = (ImageView) mAddressView.findViewById(R.id.label_close);
            lv_label_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAddressTipsView(false);
                }
            });
        }
    }

    /**
     * 设置地址内容
     */
    public void setAddressItemText(PhoneChatMessagePresenter.AddressTag addressTag) {
        String addressType = "";
        // Prompts only when the message type is "快递" or "外卖" and the matching address is not set.
        // Any other case removes the prompt and leaves addressType empty, so nothing is shown.
        if ("快递".equals(mChatMessage.getType()) && !addressTag.isExpress()) {
            addressType = "快递";
        } else if ("外卖".equals(mChatMessage.getType()) && !addressTag.isTakeaway()) {
            addressType = "外卖";
        } else {
            setAddressTipsView(false);
        }
        // With addressType "快递" the text is "您还没有设置快递收货地址 点击设置". The clickable span runs from the
        // only "点" to the end, covering the last four characters.
        String tips = "您还没有设置" + addressType + "收货地址 点击设置";
        if (!TextUtils.isEmpty(addressType)) {
            // Must run before the text is set, because it creates textViewAddressView on first
            // use.
            setAddressTipsView(true);
            SpannableString spannableString = new SpannableString(tips);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#dc9520"));
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(mContext, PhoneAddressActivity.class);
                    startActivity(intent);
                }
            }, tips.indexOf("点"), tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewAddressView.setText(spannableString);
            // Without LinkMovementMethod, the ClickableSpan would draw but not respond to taps.
            textViewAddressView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Inflates against mFLAll so the layout params resolve, without attaching. Callers add the
     * view themselves. Returns null when the fragment has no activity.
     */
    private View inflate(int resId) {
        if (getActivity() == null) {
            return null;
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        return inflater != null ? inflater.inflate(resId, mFLAll, false) : null;
    }

    /**
     * 设置播放地址，并播放
     */
    public void setSoundPath(String url) {
        // Moves the wave to the stored position before preparing. With position 80 and step_len
        // 0.5 the wave shows 40, rounded up by ceil.
        if (waveView != null) {
            waveView.setProgress((int) Math.ceil(position * step_len));
        }
        basePlay.prepareAt(url, position);
    }

    /**
     * Stores an externally supplied position, then moves the wave and label to match, using the
     * same position-to-percent mapping as setSoundPath.
     */
    public void setSoundProgress(int soundProgress) {
        position = soundProgress;
        if (waveView != null) {
            waveView.setProgress((int) Math.ceil(position * step_len));
        }
        if (mTimeLabel != null) {
            mTimeLabel.setText(CommonUtils.formatDuration(position));
        }
    }

    @Override
    public void onPreparing(String url) {

    }

    @Override
    public void onPrepared(String url) {
        // Sets the scale between positions and wave percent. A duration of 400 gives step_len
        // 0.25, so position 200 maps to 50.
        totalTime = basePlay.getDuration();
        step_len = (double) 100 / totalTime;
    }

    /**
     * True only between a reported pause and the next play, stop, error or completion. It tells
     * the start button to resume instead of preparing again.
     */
    boolean isPause = false;

    @Override
    public void onPause(String url) {
        Logger2.log(TAG, Logger2.debug ? "onPause " : "");
        isPause = true;
    }

    @Override
    public void onPlay(String url) {
        // Shows the pause icon and hands the player to the presenter's timer. Clearing isPause
        // means the next tap stops playback instead of resuming.
        if (iv_start != null) {
            iv_start.setImageResource(R.drawable.voice_pause_selector);
        }
        if (mPresenter != null) {
            ((PhoneChatMessagePresenter) mPresenter).timer(basePlay);
        }
        isPause = false;
    }

    @Override
    public void onError(String url, int what, int extra) {
        // Clears the pause state so the next tap prepares again. An empty url and one specific url
        // each get their own toast; other urls only reset the icon.
        isPause = false;
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(getActivity(), "音频下载失败，请稍后再试");
        } else if ("http://playback.example".equals(url)) {
            ToastUtils.showToast(getActivity(), "播放地址错误，请稍后再试");
        }
        if (iv_start != null) {
            iv_start.setImageResource(R.drawable.voice_playback_selector);
        }
    }

    @Override
    public void onStopped(String url) {
        Logger2.log(TAG, Logger2.debug ? "onStopped " : "");
        // A stop resets everything to the start: icon, position, wave and label at 0.
        isPause = false;
        if (iv_start != null) {
            iv_start.setImageResource(R.drawable.voice_playback_selector);
        }
        position = 0;
        if (waveView != null) {
            waveView.setProgress(0);
        }
        if (mTimeLabel != null) {
            mTimeLabel.setText(CommonUtils.formatDuration(0));
        }
    }

    @Override
    public void onComplete(String url) {
        // Resets position so the next play starts from the beginning, while the wave shows 100 and
        // the label shows the full duration.
        position = 0;
        isPause = false;
        if (iv_start != null) {
            iv_start.setImageResource(R.drawable.voice_playback_selector);
        }
        if (waveView != null) {
            waveView.setProgress(100);
        }
        if (mTimeLabel != null) {
            mTimeLabel.setText(CommonUtils.formatDuration(totalTime));
        }
    }

    /**
     * 获取最后一个可见项的位置
     */
    private void getLastVisibleItemPosition() {
        // The cast depends on the LinearLayoutManager set in configRecyclerView. The result is -1
        // when no item is visible.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRVType.getLayoutManager();
        lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
    }

    /**
     * 获取数据总数
     */
    private void getLastItemPosition() {
        // Holds a count, not an index: with 10 items this is 10, one past the last index, 9.
        lastItemPosition = mAdapter.getDataList().size();
    }

    /**
     * 更新位置，显示新消息提示或滚动到最后一项
     */
    public void getItemPosition() {
        // Notifies the adapter before reading positions so they reflect the current data.
        mAdapter.notifyDataSetChanged();
        getLastVisibleItemPosition();
        getLastItemPosition();
        //最后可见项之后还有两项以上时
        if (lastItemPosition - lastVisibleItemPosition > 2 && lastVisibleItemPosition != -1) {
            if (showNewMsg) {
                setNewMsgTipsView(true);
            } else {
                mRVType.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * 刷新当前数据
     */
    public void refreshData(String status) {
        // Does nothing without a presenter.
        if (mPresenter != null) {
            // "ended" is stored on this fragment's message and routed through the cancel path, which
            // swaps the hang-up bar for the playback bar and stops pull-down.
            if ("ended".equals(status)) {
                // Stores the ended status on this fragment's message so showBottomView and
                // showTopView switch to the non-calling layout.
                mChatMessage.setStatus(status);
                onPulldownDataCancel();
            } else {
                // Refreshes through the presenter, then rechecks the tip or scroll position.
                mPresenter.refreshData(getBaseActivity());
                //刷新之后重新获取新消息位置
                getItemPosition();
            }
        }
    }

    /**
     * 挂断操作
     */
    public void doHangUp(ChatMessage chatMessage) {
        // Reacts only when the given message's status is no longer "calling". It stops refresh,
        // swaps the hang-up bar for the playback bar, and hides the address prompt.
        if (!"calling".equals(chatMessage.getStatus())) {
            if (mPresenter != null) {
                ((PhoneChatMessagePresenter) mPresenter).setRefresh(false);
            }
            showHangUpView(false);
            showCallItemView(true);
            setAddressTipsView(false);
        }
    }

}
