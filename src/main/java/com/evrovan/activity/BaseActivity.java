/*
 * Base for the app's activities. On create it builds a WeakHandler, initialises screen info and
 * registers with ActivityMonitor. On resume it clears events keyed by its hashCode and starts
 * usage timing, and onStop and onDestroy undo this setup. Messages sent to mHandler reach the
 * subclass only through mHandlerCallback. The fragment helpers and openActivity return early once
 * the activity is finishing, and runOnUi posts through the same handler, so queued work is dropped
 * when onDestroy clears the handler and sets it to null.
 */
package com.evrovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ImageLoader2;
import com.evrovan.R;
import com.evrovan.event.EventManager;
import com.evrovan.util.ActivityMonitor;
import com.evrovan.util.ViewUtil;
import com.lormetec.util.Logger2;
import com.lormetec.util.ScreenUtils;
import com.lormetec.util.UsageTimeUtils;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Null before onCreate and again after onDestroy, so getHandler can return null at those times
     * and callers must check.
     */
    protected WeakHandler mHandler = null;

    /**
     * Receives every message that WeakHandler handles; while it is null, those messages are
     * silently dropped, so a subclass must set it before sending any.
     */
    protected MessageCallback mHandlerCallback;

    /**
     * 需要Activity实现该接口，在其中处理相关的message消息
     */
    public interface MessageCallback {
        public void onMessage(Message msg);
    }

    /**
     * Static, and holds the activity only through a WeakReference, so a message still in the queue
     * does not keep a destroyed activity reachable.
     */
    protected static class WeakHandler extends Handler {
        private WeakReference<BaseActivity> mActivityRef;

        private WeakHandler(BaseActivity activity) {
            mActivityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger2.debug(TAG, Logger2.DEBUG ? "MyHandler handleMessage" : "");
            // get returns null once the activity has been collected; the message is then ignored.
            final BaseActivity activity = mActivityRef.get();
            if (activity != null && activity.mHandlerCallback != null) {
                activity.mHandlerCallback.onMessage(msg);
            }
        }

        /**
         * Only adds logging; super still runs a posted Runnable directly instead of calling
         * handleMessage, so work from runOnUi never passes through mHandlerCallback.
         */
        @Override
        public void dispatchMessage(Message msg) {
            Logger2.debug(TAG, Logger2.DEBUG ? "MyHandler handleMessage" : "");
            Logger2.debug(TAG, Logger2.DEBUG ?"msg.callback = " + (msg.getCallback() == null ? null : msg.getCallback().getClass().getName()) : "");
            super.dispatchMessage(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument Handler binds to the calling thread's Looper, which is the main thread
        // when onCreate runs.
        mHandler = new WeakHandler(this);
        ScreenUtils.initScreenInfo(this);
        ActivityMonitor.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any event registered under this activity's hashCode each time it returns to the
        // foreground; onDestroy clears it again.
        EventManager.getInstance().removeEvent(hashCode());
        // 记录页面停留时间
        UsageTimeUtils.startTiming();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger2.info(TAG, Logger2.DEBUG ? this + ":onStop,infinish=" + isFinishing() : "");
        UsageTimeUtils.finishTiming(getApplicationContext());
        // The activity leaves the monitor here only when it is finishing; a plain stop, such as
        // another activity covering it, keeps it registered, and onDestroy removes it in every
        // case.
        if(isFinishing()){
            ActivityMonitor.getInstance().removeActivity(this);
        }
        ViewUtil.releaseInputMethodViews(this);
    }

    private boolean isTopActivity() {
        Logger2.info(TAG, Logger2.DEBUG ? "getTopActivity=" + ActivityMonitor.getInstance().getTopActivity() : "");
        return this == ActivityMonitor.getInstance().getTopActivity();
    }

    @Override
    public  void onDestroy() {
        Logger2.info(TAG, Logger2.DEBUG ? this + ":onDestroy" : "");
        if(mHandler != null) {
            // A null token matches everything, so all queued runnables and messages are dropped
            // before the handler is released and none run after destroy.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        EventManager.getInstance().removeEvent(hashCode());
        ActivityMonitor.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 开启新的activity
     *
     * @param cls
     */
    public void openActivity(Class<?> cls) {
        openActivity(cls, null, 0);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        openActivity(cls, bundle, 0);
    }

    /**
     * resultCode is used as the request code: 0 calls startActivity with no result expected, and
     * any other value starts for result. Example: openActivity(cls, b, 5) later reaches
     * onActivityResult with requestCode 5.
     */
    public void openActivity(Class<?> cls, Bundle bundle, int resultCode) {
        if(isFinishing()){
            return;
        }
        Intent intent = new Intent(this, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        if (resultCode == 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, resultCode);
        }
    }

    protected void replaceAndshowFragment (Fragment fragment, int id) {
        if(fragment != null){
            if(isFinishing()){
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.replace(id, fragment);
            // replace removes whatever fragment is already in container id; show makes sure the
            // new one is visible even if it was hidden before.
            transaction.show(fragment);
            // commitAllowingStateLoss lets the transaction go through even after state has been
            // saved, but the change can be lost if the activity is later restored.
            transaction.commitAllowingStateLoss();
        }
    }

    public void addAndShowFragment (Fragment fragment, int id) {
        if(fragment != null){
            if(isFinishing()){
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Adding is skipped for a fragment that is already added, so a second call only shows
            // it again and never adds a duplicate.
            if (!fragment.isAdded()) {
                transaction.add(id, fragment);
            }
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    protected void removeFragment(Fragment fragment){
        if(fragment != null){
            if(isFinishing()){
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // A fragment that was never added is not removed, which leaves an empty transaction to
            // commit.
            if(fragment.isAdded()) {
                transaction.remove(fragment);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    protected void showFragment(Fragment fragment){
        if(fragment != null){
            // A fragment that is already visible needs no transaction.
            if(isFinishing() || fragment.isVisible()){
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    protected void hideModelFragment (Fragment fragment) {
        // Null fragments and fragments that are already hidden are skipped before any transaction
        // is built.
        if(fragment != null && !fragment.isHidden()){
            if(isFinishing()){
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    public BaseActivity getActivity() {
        return this;
    }

    /**
     * 在Activity中可能会占用比较多内存的情况下做一些内存的清理
     */
    @Override
    public void onTrimMemory(int level) {
        // Moderate trimming while the app is running and UI hidden both clear the image memory
        // cache; every other level is only passed on to super.
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
            case TRIM_MEMORY_UI_HIDDEN:
                if(ImageLoader2.getInstance() != null){
                    ImageLoader2.getInstance().clearMemCache();
                }
                break;
            default:
                break;
        }
        super.onTrimMemory(level);
    }

    /**
     * 初始化返回按钮
     */
    protected void initHeaderBack() {
        // The layout set by the subclass must contain image_button_back for this binding.
        findViewById(R.id.image_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backOperate();
            }
        });
    }

    /**
     * 点击返回
     */
    public void backOperate() {
        // Default back action just finishes; subclasses override it to send the header button
        // elsewhere.
        finish();
    }


    /**
     * 运行到UI线程上面去执行Runnable
     *
     * @param runnable
     */
    public void runOnUi(Runnable runnable) {
        runOnUi(runnable, 0L);
    }

    /**
     * 运行到UI线程上面去执行Runnable
     *
     * @param runnable
     * @param delay
     */
    public void runOnUi(Runnable runnable, long delay) {
        // Runnables posted while finishing or after onDestroy are dropped without notice. delay is
        // in milliseconds, and runOnUi(r) posts with 0.
        if(mHandler != null && !isFinishing()){
            mHandler.postDelayed(runnable, delay);
        }
    }

    /**
     * 移除mHandler中的runnable，在不想执行runnable并且要显式地结束掉runnable的时候调用
     * @param runnable
     */
    public void removeUiRunnable(Runnable runnable) {
        if(mHandler != null) {
            // Only removes runnables that are still queued; one that is already running is not
            // stopped.
            mHandler.removeCallbacks(runnable);
        }
    }
}
