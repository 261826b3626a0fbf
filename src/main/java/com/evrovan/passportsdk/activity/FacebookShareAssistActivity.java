/*
 * An activity that opens the Facebook ShareDialog for a ShareContent passed in its intent and
 * sends activity results to a CallbackManager. startShare places the content under the "content"
 * extra, and onCreate reads it back; if it is missing, the stored share callback gets failure code
 * -30 and the activity finishes. The callback lives in a static field shared by all instances and
 * is cleared in onDestroy.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;
import com.evrovan.passportsdk.PassportCallback;
import com.evrovan.passportsdk.util.Logger;

public class FacebookShareAssistActivity extends Activity {
    /**
     * Static, so the last callback set is shared by all instances until onDestroy clears it.
     */
    private static PassportCallback shareCallback;
    private CallbackManager callbackManager;

    public static void startShare(final Activity activity, ShareContent shareContent) {
        Logger.i("FacebookShareAssist", "[startShareFacebook]");
        Intent intent = new Intent(activity, FacebookShareAssistActivity.class);
        // ShareContent is Parcelable, so it travels in the intent and is read back with
        // getParcelableExtra in onCreate.
        intent.putExtra("content", shareContent);
        activity.startActivity(intent);
    }

    private void showShareDialog(ShareContent content) {
        ShareDialog shareDialog = new ShareDialog(this);
        // Registering before show means the result, routed through callbackManager in
        // onActivityResult, reaches this callback.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });
        shareDialog.show(content);
    }

    public static void setShareCallback(PassportCallback callback) {
        FacebookShareAssistActivity.shareCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("FacebookShareAssist", "[onActivityResult] callbackManager=" + (callbackManager == null ? "null" : "not null"));
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before showShareDialog, because registerCallback binds to it.
        callbackManager = CallbackManager.Factory.create();
        ShareContent content = getIntent().getParcelableExtra("content");
        if (content != null) {
            showShareDialog(content);
        } else {
            // The callback may never have been set, so the failure is reported only when one is
            // present.
            if (FacebookShareAssistActivity.shareCallback != null) {
                FacebookShareAssistActivity.shareCallback.onFail(-30, "share content is null");
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the callback does not outlive this activity.
        FacebookShareAssistActivity.shareCallback = null;
    }
}
