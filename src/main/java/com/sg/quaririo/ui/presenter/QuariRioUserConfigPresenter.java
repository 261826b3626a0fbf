/*
 * Manages the assistant's configuration and service binding for one phone number, keeping results
 * in preferences and reporting through toasts or EventBus. getServiceNumber fetches the service
 * number, stores it for the number, then binds with the stored push client id. A successful bind
 * records PHONE_NUMBER, bind_succ and bind_client_id and posts ForwardingGuid.
 * bindService(Context) compares those stored values with the current client id and rebinds the
 * device only when they differ. unBindService asks the server first and calls unbind only when the
 * server answers true.
 */
package com.sg.quaririo.ui.presenter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.callback.ResultCallback;
import com.sg.quaririo.R;
import com.sg.quaririo.model.UserConfig;
import com.sg.quaririo.net.BindServiceRequest;
import com.sg.quaririo.net.ServiceNumberRequest;
import com.sg.quaririo.net.SetUserConfigRequest;
import com.sg.quaririo.net.UnbindRequest;
import com.sg.quaririo.net.UserConfigRequest;
import com.sg.quaririo.net.UserDeviceBindRequest;
import com.sg.quaririo.ui.activity.QuariRioActivity;
import com.sg.quaririo.util.PreferenceUtil2;
import com.lormetec.apt.service.http.CallbackThreadMode;
import com.lormetec.util.Logger2;
import com.lormetec.util.NetworkUtil2;
import com.lormetec.util.StringUtils;
import com.lormetec.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class QuariRioUserConfigPresenter {

    private final static String TAG = "QuariRioUserConfigPresenter";

    /**
     * Used for preferences, toasts and as the request context.
     */
    private Context context;

    /**
     * The number that addresses every request this class builds.
     */
    private String number;

    public QuariRioUserConfigPresenter(Context context, String number) {
        this.context = context;
        this.number = number;
    }

    /**
     * Stores the role and role name of the first returned config under "voice_assistant_type" and
     * "role_name"; failure changes nothing.
     */
    public void getUserConfigRequest() {
        UserConfigRequest userConfigRequest = new UserConfigRequest();
        userConfigRequest.setNumber(number);
        userConfigRequest.setCallback(new ResultCallback() {

            @Override
            public void onSuccess(Object... objs) {
                if (objs != null && objs.length > 0 && objs[0] instanceof List) {
                    List<UserConfig> userConfigList = (List<UserConfig>) objs[0];
                    UserConfig userConfig = userConfigList.get(0);
                    PreferenceUtil2.putValue(context, "voice_assistant_type", userConfig.getRole());
                    PreferenceUtil2.putValue(context, "role_name", userConfig.getRoleName());
                }
            }

            @Override
            public void onFailure(Object... objs) {
            }
        });
        userConfigRequest.get(CallbackThreadMode.MAIN, context);
    }

    /**
     * The request is addressed by this.number, while the number argument goes into the JSON "role"
     * field and PackageName into "name". A JSONException is printed and the body keeps whatever
     * fields were already set.
     */
    public void setUserConfigRequest(String number, String PackageName, ResultCallback resultCallback) {
        SetUserConfigRequest setUserConfigRequest = new SetUserConfigRequest();
        setUserConfigRequest.setNumber(this.number);
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        setUserConfigRequest.setHeaders(header);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("role", number);
            jsonObject.put("name", PackageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger2.log(TAG, Logger2.enabled ? "jsonObject = " + jsonObject.toString() : "");
        setUserConfigRequest.setBody(jsonObject.toString());
        setUserConfigRequest.setCallback(resultCallback);
        setUserConfigRequest.post(CallbackThreadMode.MAIN, context);
    }

    @SuppressWarnings("unchecked")
    public void getServiceNumber() {
        ServiceNumberRequest serviceNumberRequest = new ServiceNumberRequest();
        serviceNumberRequest.setNumber(number);
        // Read from preferences, empty when never stored.
        String providersName = (String) PreferenceUtil2.get(context, "providers_name", "");
        if ("".equals(providersName)) {
            providersName = "";
        } else if ("".equals(providersName)) {
            providersName = "";
        } else if ("".equals(providersName)) {
            providersName = "";
        }
        serviceNumberRequest.setProviderName(providersName);
        serviceNumberRequest.setCallback(new ResultCallback() {

            @Override
            public void onSuccess(Object... objs) {
                if (objs != null && objs.length > 0 && objs[0] instanceof List) {
                    List<String> serviceNumberList = (List<String>) objs[0];
                    // Stored under a key built from the number, so number 123 gives
                    // "SERVICE_NUMBER_123"; the first returned service number is then bound with
                    // the saved client id.
                    PreferenceUtil2.putValue(context, "SERVICE_NUMBER_" + number, serviceNumberList.get(0));
                    String clientid = (String) PreferenceUtil2.get(context, "clientid", "");
                    Logger2.log(TAG, Logger2.enabled ? "number = " + number + ", server = " + serviceNumberList.get(0)
                            + ", clientid = " + clientid : "");
                    bindService(number, serviceNumberList.get(0), clientid);
                }
            }

            @Override
            public void onFailure(Object... objs) {
                showErrorMessage(context);
            }
        });
        serviceNumberRequest.get(CallbackThreadMode.MAIN, context);
    }

    /**
     * Shows the no-network message when the network is down and the server-error message
     * otherwise.
     */
    public static void showErrorMessage(Context context) {
        if (!NetworkUtil2.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, context.getString(R.string.connect_network_todo));
        } else {
            ToastUtils.showToast(context, context.getString(R.string.server_error));
        }
    }

    /**
     * Caching is off so the bind result is fresh. Only when the request reports success are the
     * three preference values written, which bindService(Context) later compares, and
     * ForwardingGuid posted.
     */
    private void bindService(String number, String serviceNumber, String clientid) {
        Logger2.log(TAG, Logger2.enabled ? "bindService : number = , clientid = "
                + clientid + ", servicenum = " + serviceNumber : "");
        final BindServiceRequest bindServiceRequest = new BindServiceRequest();
        bindServiceRequest.setNumber(number);
        bindServiceRequest.setServiceNumber(serviceNumber);
        bindServiceRequest.setClientId(clientid);
        bindServiceRequest.setCacheEnabled(false);
        bindServiceRequest.setCallback(new ResultCallback() {

            @Override
            public void onSuccess(Object... objs) {
                if (bindServiceRequest.isSuccess()) {
                    PreferenceUtil2.putValue(context, "PHONE_NUMBER", number);
                    PreferenceUtil2.putValue(context, "bind_succ", "success");
                    PreferenceUtil2.putValue(context, "bind_client_id", clientid);
                    EventBus.getDefault().post(new ForwardingGuid());
                } else {
                    showErrorMessage(context);
                }
            }

            @Override
            public void onFailure(Object... objs) {
                showErrorMessage(context);
            }
        });
        bindServiceRequest.get(CallbackThreadMode.MAIN, context);
    }


    /**
     * Skips the request when a successful bind was recorded for the current client id, or when no
     * number is stored. Example: bind_succ "success" and bind_client_id "A", with clientid now
     * "B", leads to a rebind with "B".
     */
    public void bindService(Context context) {
        String number = (String) PreferenceUtil2.get(context, "PHONE_NUMBER", "");
        String clientid = (String) PreferenceUtil2.get(context, "clientid", "");

        String isbind = (String) PreferenceUtil2.get(context, "bind_succ", "");
        String bindClientId = (String) PreferenceUtil2.get(context, "bind_client_id", "");
        Logger2.log(TAG, Logger2.enabled ? "bindService number = " + number + ", isBind = "
                + isbind + ", bindClientId = " + bindClientId + ", pushId = " + clientid : "");

        if (("success".equals(isbind) && !StringUtils.isEmpty(bindClientId) && bindClientId.equals(clientid))
                || TextUtils.isEmpty(number)) {

        } else {
            bindUserDeviceService(number, clientid);
        }
    }

    /**
     * Underlines the whole text, from 0 to its length.
     */
    private SpannableString getSpannableString(String content) {
        SpannableString spannableString = new SpannableString(content);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableString.setSpan(underlineSpan, 0, content.length(), 0);
        return spannableString;
    }

    /**
     * Checks the network before sending. The binding is removed locally only when the first
     * Boolean in the reply is true.
     */
    public void unBindService(final TextView unbindView) {
        if (!NetworkUtil2.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, context.getString(R.string.connect_network_todo));
        } else {
            UnbindRequest request = new UnbindRequest();
            request.setNumber(number);
            request.setCallback(new ResultCallback() {

                @Override
                public void onSuccess(Object... objs) {
                    if (objs != null && objs.length > 0 && objs[0] instanceof List) {
                        List<Boolean> list = (List<Boolean>) objs[0];
                        if (list.get(0)) {
                            unbind(unbindView);
                        }
                    }
                }

                @Override
                public void onFailure(Object... objs) {
                    ToastUtils.showToast(context, context.getString(R.string.server_error));
                }
            });
            request.get(CallbackThreadMode.MAIN, context);
        }

    }

    /**
     * Tells the activity the number is unbound and resets the given view's text, underlined, when
     * a view is passed.
     */
    public void unbind(final TextView unbindView) {
        QuariRioActivity.notifyUnbind(context, false);
        ToastUtils.showToast(context, "");
        if (unbindView != null) {
            unbindView.setText(getSpannableString("\u7ed1\u5b9a\u53f7\u7801\u542f\u7528\u52a9\u7406"));
        }
    }


    /**
     * Unlike the other requests here, its callback runs on a background thread. Success records
     * bind_succ and the client id so the next bindService(Context) call skips; PHONE_NUMBER is
     * left unchanged.
     */
    private void bindUserDeviceService(final String number, final String udid) {
        Logger2.log(TAG, Logger2.enabled ? "bindUserDeviceService : number = "
                + number + ", clientid = " + udid : "");
        final UserDeviceBindRequest request = new UserDeviceBindRequest();
        request.setNumber(number);
        request.setClientId(udid);
        request.setCallback(new ResultCallback() {

            @Override
            public void onSuccess(Object... objs) {
                if (request.isSuccess()) {
                    PreferenceUtil2.putValue(context, "bind_succ", "success");
                    PreferenceUtil2.putValue(context, "bind_client_id", udid);
                }
            }

            @Override
            public void onFailure(Object... objs) {
            }
        });
        request.get(CallbackThreadMode.BACKGROUND, context);
    }

    /**
     * Empty event posted after a successful service bind.
     */
    public static class ForwardingGuid {

    }
}
