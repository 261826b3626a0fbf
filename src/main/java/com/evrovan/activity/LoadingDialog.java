/*
 * Modal loading dialog with a spinning view. show starts the rotate animation on view_loading and
 * dismiss clears it, so the animation runs only while the dialog is up. The cancelable flag drives
 * both setCancelable and the back-key listener.
 */
package com.evrovan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evrovan.R;

/**
 * 封装共用的Loading框
 */
public class LoadingDialog extends Dialog {
    private View mLoadingView;

    private Animation mRotateAnim;

    public LoadingDialog(Activity context, final boolean cancelable) {
        super(context, R.style.ProgressDialog);
        setContentView(R.layout.layout_loading_dialog);
        mLoadingView = findViewById(R.id.view_loading);
        setCancelable(cancelable);
        mRotateAnim = AnimationUtils.loadAnimation(context, R.anim.progress_rotate_anim);

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // Back dismisses only when cancelable. Otherwise it returns false and leaves the
                // key to default handling, which setCancelable(false) stops from cancelling.
                if (keyCode == KeyEvent.KEYCODE_BACK && cancelable) {
                    LoadingDialog.this.dismiss();
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The same Animation instance, loaded once in the constructor, is restarted on each show.
        mLoadingView.startAnimation(mRotateAnim);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mLoadingView.clearAnimation();
    }

}
