package com.evrovan.valdatra.app.compenstate;

import android.text.TextUtils;

import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.CommitTask;
import com.evrovan.valdatra.core.util.codec.HttpCallback;
import com.evrovan.valdatra.framework.network.AppInfo;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a fraud-compensation claim (the fraud number and how to reach the user) as a form to the
 * compensate request; the server answers with a text. The dialog closes when it is done.
 */
final class CommitFeedbackTask extends CommitTask<String> {
    private final CompenstateActivity activity;
    private final LoadingDialog dialog;
    private final String contact;
    private final String number;

    CommitFeedbackTask(CompenstateActivity activity, LoadingDialog dialog, String contact, String number) {
        this.activity = activity;
        this.dialog = dialog;
        this.contact = contact;
        this.number = number;
        dialog.show();
    }

    @Override
    protected String doWork() throws Exception {
        AppInfo info = RequestRegistry.getInstance().getItem(RequestRegistry.compensate).getUrl();
        Map<String, String> form = new HashMap<String, String>();
        form.put("number", number);
        form.put("contact", contact);
        HttpClient2 client = ServiceLocator.getInstance().getService(HttpClient2.class);
        return client.postFormText(new URI(info.getScheme(), info.getHost(), info.getPath(), null, null), form,
                new HttpCallback());
    }

    @Override
    protected void onCompletion(String result, Throwable error, boolean cancelled) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        activity.clearPendingRequest();
        if (cancelled) {
            return;
        }
        if (error != null || TextUtils.isEmpty(result)) {
            CompenstateActivity.showToast("提交失败，请检查网络");
        } else {
            CompenstateActivity.showToast("提交成功，我们会尽快与你联系");
            activity.finish();
        }
    }
}
