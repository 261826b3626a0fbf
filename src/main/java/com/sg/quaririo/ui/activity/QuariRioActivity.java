/*
 * Hosts the assistant call list with a top bar, a draggable feedback button and a check that the
 * device is still bound. onCreate builds the layout and drag handling, registers on the event bus,
 * and starts a background job that waits and then asks the server about this device. Bus events
 * drive the list fragment: refresh, hang-up, push start or end, and unbind, which clears the list
 * and can show an offline dialog after a delay. Results from started screens update the list and
 * mark the visit so onResume skips its page-view ping once.
 */
package com.sg.quaririo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.callback.ResultCallback;
import com.sg.quaririo.R;
import com.sg.quaririo.event.AssistantRefreshEvent;
import com.sg.quaririo.event.HangUpEvent;
import com.sg.quaririo.event.UnbindEvent;
import com.sg.quaririo.net.DeviceStateRequest;
import com.sg.quaririo.ui.fragment.QuariRioListFragment;
import com.sg.quaririo.util.CommonUtils;
import com.sg.quaririo.util.PreferenceUtil2;
import com.sg.quaririo.views.CustomDialog;
import com.evrovan.activity.BaseFragmentActivity;
import com.lormetec.apt.service.http.CallbackThreadMode;
import com.lormetec.util.DeviceCompat;
import com.lormetec.util.Logger2;
import com.lormetec.util.NetworkUtil2;
import com.lormetec.util.ScreenUtils;
import com.lormetec.util.StringUtils;
import com.lormetec.util.ThreadPoolUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuariRioActivity extends BaseFragmentActivity {
    private static final String TAG = "QuariRioActivity";

    /**
     * 最小移动距离
     */
    private static final int MIN_MOVE_DISTANCE = 5;
    /**
     * 引用Fragment
     */
    private QuariRioListFragment assistantListFragment;

    /**
     * 全部控件父控件
     */
    private FrameLayout mFLAll;
    /**
     * Fragment容器控件
     */
    private FrameLayout mFLFragment;

    /**
     * 反馈控件
     */
    private View mViewFeedback;

    /**
     * 按下X坐标
     */
    private float mTouchDownX;
    /**
     * 按下Y坐标
     */
    private float mTouchDownY;
    /**
     * 移动X坐标
     */
    private float mTouchMoveX;
    /**
     * 移动Y坐标
     */
    private float mTouchMoveY;
    /**
     * 是否有移动
     */
    private boolean hasMove = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first child of the root is swapped for the assistant action bar, and the fragment
        // area is pushed down 56 dp so it sits beneath it.
        mFLAll = (FrameLayout) findViewById(R.id.fl_all);
        mFLAll.removeViewAt(0);
        View.inflate(this, R.layout.assistant_phone_action_bar, mFLAll);

        mFLFragment = (FrameLayout) findViewById(R.id.fl_fragment);
        ((FrameLayout.LayoutParams) mFLFragment.getLayoutParams()).topMargin = (int) (56 * ScreenUtils.screenDensity);

        // The feedback button is a 70 dp square added on top of the root; at density 3 it is 210
        // px.
        mViewFeedback = new View(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (70 * ScreenUtils.screenDensity), (int) (70 * ScreenUtils.screenDensity));
        mViewFeedback.setLayoutParams(params);
        mViewFeedback.setBackgroundResource(R.drawable.phone_assistant_feedback_bg);
        mFLAll.addView(mViewFeedback);
        mViewFeedback.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once: the listener removes itself, then pins the button to the bottom-right
                // corner by setting margins to container size minus button size, e.g. 1080 - 210 =
                // 870 for leftMargin.
                mViewFeedback.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewFeedback.getLayoutParams();
                params.leftMargin = mFLAll.getWidth() - mViewFeedback.getWidth();
                params.topMargin = mFLAll.getHeight() - mViewFeedback.getHeight();
            }
        });

        mViewFeedback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE: {
                        // Deltas are measured from the last accepted position, not from the down
                        // point, so a rejected step keeps adding up until it crosses the threshold
                        // and fits in bounds.
                        float moveX = event.getRawX() - mTouchMoveX;
                        float moveY = event.getRawY() - mTouchMoveY;
                        Logger2.log(TAG, Logger2.enabled ? ("moveX = " + moveX + ", moveY = " + moveY) : "");
                        if (Math.abs(moveX) >= MIN_MOVE_DISTANCE || Math.abs(moveY) >= MIN_MOVE_DISTANCE) {    // 移动距离大于最小移动距离后再进行处理不然容易误解成是点击事件
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewFeedback.getLayoutParams();
                            float leftMargin = params.leftMargin + moveX;
                            float topMargin = params.topMargin + moveY;
                            Logger2.log(TAG, Logger2.enabled ? ("leftMargin = " + leftMargin + ", topMargin = " + topMargin) : "");
                            // A move is applied only when the whole button stays inside the root.
                            // At leftMargin 870 with a limit of 870, dragging 20 px right gives
                            // 890 and is dropped, so the button stops at the edge.
                            if (leftMargin >= 0 && leftMargin <= mFLAll.getWidth() - mViewFeedback.getWidth() && topMargin >= 0 && topMargin <= mFLAll.getHeight() - mViewFeedback.getHeight()) {
                                params.leftMargin = (int) leftMargin;
                                params.topMargin = (int) topMargin;
                                mTouchMoveX = event.getRawX();
                                mTouchMoveY = event.getRawY();
                                mViewFeedback.requestLayout();
                                // Any accepted move marks the gesture as a drag, which stops
                                // ACTION_UP from opening feedback.
                                hasMove = true;
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_DOWN:
                        // The move reference starts at the down point and hasMove is cleared, so
                        // each new gesture begins as a possible tap.
                        mTouchDownX = event.getRawX();
                        mTouchDownY = event.getRawY();
                        mTouchMoveX = mTouchDownX;
                        mTouchMoveY = mTouchDownY;
                        hasMove = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!hasMove) {      // 没有移动则代表为点击事件，点击事件需要做的事情
                            openFeedBack();
                        }
                        break;
                }
                // Consuming every event, ACTION_DOWN included, keeps the following move and up
                // events coming to this listener.
                return true;
            }
        });

        CommonUtils.registerEventBus(this);
        // The state check runs off the main thread after DeviceCompat.sleep(3000), so the screen
        // opens before any network call.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                DeviceCompat.sleep(3000);
                verifyDeviceState();
            }
        });
    }

    /**
     * 跳转到反馈界面
     */
    private void openFeedBack() {
        // The feedback screen is started by class name through a ComponentName, with an extra
        // marking the call as coming from the phone assistant.
        ComponentName componentName = new ComponentName(this, "com.evrovan.valdatra.app.settingnewstyle.QuestionBackNewStyle");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra("is_from_phone_assist", true);
        startActivity(intent);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected Fragment getFragment() {
        assistantListFragment = QuariRioListFragment.getInstance();
        return assistantListFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guide opens on every resume until ASSISTANT_SHOW_GUID is stored as true.
        if (!(boolean) PreferenceUtil2.get(this, "ASSISTANT_SHOW_GUID", false)) {
            showDrameLixGuid();
        }
        // isCallDetail is set by onActivityResult, which Android calls before onResume, and
        // cleared in onPause and onStop, so coming back from a screen started for a result skips
        // one page-view ping.
        if (!isCallDetail) {
            CommonUtils.sendPingbackFlagged("call_list_pv", 2, this);
        }
    }

    private void showDrameLixGuid ()
    {
        Intent guideIntent = new Intent(this, GuideActivity.class);
        startActivity(guideIntent);
    }

    @Override
    public void onDestroy() {
        CommonUtils.unregisterEventBus(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(AssistantRefreshEvent event) {
        assistantListFragment.refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(HangUpEvent event) {
        assistantListFragment.hangUp(event.getSessionId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unbind(UnbindEvent event) {
        // The list is cleared first; when the unbind was reported as active, the offline dialog is
        // scheduled through runOnUi with a delay argument of 2000.
        if (assistantListFragment != null) {
            assistantListFragment.unbind();
        }
        Logger2.log(TAG, Logger2.enabled ? "unbind NUMBER = " + PreferenceUtil2.get(getBaseContext(), "PHONE_NUMBER", "-1") : "");
        if (event.active) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    showOffelineDialog();
                }
            }, 2000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endFromPush(PushEndMessage message) {
        Logger2.log(TAG, Logger2.enabled ? "endFromPush sessionId = " + message.sessionId : "");
        // isStart chooses between reloading the list and ending the call with this sessionId.
        if (message.isStart) {
            if (assistantListFragment != null) {
                assistantListFragment.beginRefresh();
            }
        } else {
            if (assistantListFragment != null) {
                assistantListFragment.hangUp4Initiative(message.sessionId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 with result 100 ends the session named by the SESSION_ID extra; request 101
        // with result 100 reloads the list. Any other pair changes nothing here but still sets
        // isCallDetail.
        if (requestCode == 100 && resultCode == 100) {
            if (data != null) {
                String sessionId = data.getStringExtra("SESSION_ID");
                if (assistantListFragment != null) {
                    assistantListFragment.hangUp4Initiative(sessionId);
                }
            }
        } else if (requestCode == 101 && resultCode == 100) {
            if (assistantListFragment != null) {
                assistantListFragment.refreshData();
            }
        }
        isCallDetail = true;
    }

    /**
     * Returns without a request when offline or when any of number, bind flag or client id is
     * missing. An answer that the device is no longer valid counts as this device being unbound.
     */
    public void verifyDeviceState() {
        if (!NetworkUtil2.isNetworkAvailable(this)) {
            return;
        }
        String number = (String) PreferenceUtil2.get(this, "PHONE_NUMBER", "");
        String success = (String) PreferenceUtil2.get(this, "bind_succ", "");
        String clientId = (String) PreferenceUtil2.get(this, "bind_client_id", "");
        if (StringUtils.isEmpty(number) || !"success".equals(success) || StringUtils.isEmpty(clientId)) {
            return;
        }
        final DeviceStateRequest request = new DeviceStateRequest();
        request.setCallback(new ResultCallback() {

            @Override
            public void onSuccess(Object... result) {
                // A late reply for a closing screen, or one that finds the device still bound, is
                // ignored.
                if (isFinishing() || request.isValid()) {
                    return;
                }
                QuariRioActivity.notifyUnbind(getBaseContext(), true);
            }

            @Override
            public void onFailure(Object... result) {
            }
        });
        // The callback is asked for in BACKGROUND mode; notifyUnbind only touches preferences and
        // the event bus, and the subscribers shown here take MAIN delivery.
        request.get(CallbackThreadMode.BACKGROUND, this);
    }

    /**
     * Event for a pushed call change; the one-argument constructor leaves isStart false, which
     * endFromPush treats as the end of that session.
     */
    public static class PushEndMessage {
        public String sessionId;
        public boolean isStart = false;

        public PushEndMessage(String sessionId) {
            this.sessionId = sessionId;
        }


        public PushEndMessage(String sessionId, boolean isStart) {
            this.sessionId = sessionId;
            this.isStart = isStart;
        }
    }

    /**
     * 下线对话框
     */
    private Dialog mOfflineDialog = null;

    /**
     * 是否查看通话详情页
     */
    private boolean isCallDetail = false;

    /**
     * 显示下线框
     */
    private void showOffelineDialog() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The getActivity and isFinishing checks skip building the dialog for a screen
                // that is closing; the dismiss listener cancels whatever dialog the field holds at
                // click time.
                if (getActivity() != null && !isFinishing()) {
                    mOfflineDialog = createOfflineDialog(getActivity(), new View.OnClickListener() {
                        public void onClick(View view) {
                            if (mOfflineDialog != null) {
                                mOfflineDialog.cancel();
                            }
                        }
                    });
                    mOfflineDialog.show();
                }
            }
        });
    }


    public static void notifyUnbind(Context context, boolean active) {
        // Clearing the number, client id and bind flag before posting makes verifyDeviceState
        // return early on its next run; the posted UnbindEvent reaches every registered screen,
        // and the three shown here finish or clear their list.
        PreferenceUtil2.remove(context, "PHONE_NUMBER");
        PreferenceUtil2.remove(context, "bind_client_id");
        PreferenceUtil2.remove(context, "bind_succ");
        EventBus.getDefault().post(new UnbindEvent(active));
    }


    /**
     * 创建下线对话框
     */
    public static Dialog createOfflineDialog(final Activity activity, final View.OnClickListener onClickListener) {
        // Single-button dialog: the cancel button and divider are hidden and the affirm button
        // shows the close text, so the given listener is the one button action.
        Dialog dialog = new CustomDialog.Builder(activity)
                .cancelTouchout(false)
                .view(R.layout.dialog_layout)
                .style(R.style.MyDialog)
                .setContent(R.id.message, activity.getString(R.string.close_offline_dialog_des))
                .setContent(R.id.affirm, activity.getString(R.string.close_offline_dialog))
                .setVisible(R.id.cancel, View.GONE)
                .setVisible(R.id.line, View.GONE)
                .addViewOnclick(R.id.affirm, onClickListener).build();
        return dialog;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resetting here, and in onPause, limits the skipped ping to the single resume that
        // follows onActivityResult.
        isCallDetail = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCallDetail = false;
    }
}
