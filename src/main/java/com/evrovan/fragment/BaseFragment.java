/*
 * Base for the app's support fragments. It keeps the host Activity as mContext from attach onward.
 * UI posting, handler access and the running check go through that host only when it is a
 * BaseActivity; otherwise they do nothing or return null or false. It also starts activities,
 * shows one reusable loading dialog, and gives subclasses an onBackPressed hook that returns false
 * when the press is not consumed.
 */
package com.evrovan.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.evrovan.activity.BaseActivity;
import com.evrovan.activity.LoadingDialog;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    protected Context mContext;
    protected LoadingDialog mProgressDialog = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here so mContext is usable before the view exists; onActivityCreated only fills it
        // if it is still null.
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Sets the support Fragment's private mChildFragmentManager field to null by reflection;
        // if the field is missing or inaccessible the exception is printed and detach still
        // completes.
        try {
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null == mContext) {
            mContext = getActivity();
        }
    }

    public void openActivity(Class<?> clazz) {
        openActivity(clazz, null);
    }

    public void openActivity(Class<?> clazz, Bundle extras) {
        openActivity(clazz, extras, 0);
    }

    /**
     * A requestCode of 0 means no result is wanted: openActivity(X, b, 0) calls startActivity,
     * while openActivity(X, b, 5) calls startActivityForResult with 5, so 0 can never serve as a
     * result code here.
     */
    public void openActivity(Class<?> clazz, Bundle extras, int requestCode) {
        Intent intent = new Intent(getActivity(), clazz);
        if (null != extras) {
            intent.putExtras(extras);
        }
        if (0 == requestCode) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    public BaseFragment getFragment() {
        return this;
    }

    /**
     * Default of -1 for fragments that do not override it.
     */
    public int getPageId() {
        return -1;
    }

    public BaseActivity getBaseActivity() {
        return (mContext instanceof BaseActivity) ? (BaseActivity) mContext : null;
    }

    public Handler getHandler() {
        return (mContext instanceof BaseActivity) ? ((BaseActivity) mContext).getHandler() : null;
    }


    protected void runOnUi(Runnable runnable) {
        runOnUi(runnable, 0);
    }

    /**
     * When the host is not a BaseActivity the runnable is dropped without running.
     */
    protected void runOnUi(Runnable runnable, long delayMillis) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).runOnUi(runnable, delayMillis);
        }
    }

    /**
     * Remove a Runnable that was previously posted to the message queue.
     */
    protected void removeUiRunnable(Runnable runnable) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).removeUiRunnable(runnable);
        }
    }

    protected boolean isActivityRunning() {
        return (mContext instanceof BaseActivity) && !((BaseActivity) mContext).isFinishing();
    }

    private LoadingDialog getLoadingDialog(boolean isCancelable, Activity activity) {
        return new LoadingDialog(activity, isCancelable);
    }

    public void showLoadingDialog(boolean isCancelable) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The dialog is built once and reused, so isCancelable only takes effect when the dialog
        // is first created, or recreated after hideLoadingDialog cleared it.
        if (null == mProgressDialog) {
            mProgressDialog = getLoadingDialog(isCancelable, activity);
        }

        mProgressDialog.show();
    }

    public void hideLoadingDialog() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A dialog that exists but is not showing is kept for reuse rather than cleared.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

	/**
	 * 
	 * return true表示已处理back事件
	 */
    public boolean onBackPressed() {
        return false;

    }
}
