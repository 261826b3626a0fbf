/*
 * Sends and checks SMS verification codes and looks up a phone number's operator, driven entirely
 * by EventBus. The constructor registers the instance with the default bus. Each @Subscribe
 * handler turns an incoming request event into a network request whose ResultCallback posts a
 * result event back onto the same bus. The stored context supplies the device id, strings and the
 * request's execution context. destroy() must be called when the owner goes away, or the bus keeps
 * the presenter alive and its handlers keep firing.
 */
package com.sg.quaririo.ui.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.callback.ResultCallback;
import com.sg.quaririo.R;
import com.sg.quaririo.event.OperatorEvent;
import com.sg.quaririo.event.PhoneNumberInputEvent;
import com.sg.quaririo.event.SendCodeRequestEvent;
import com.sg.quaririo.event.SendCodeResultEvent;
import com.sg.quaririo.event.VerifyCodeResultEvent;
import com.sg.quaririo.event.VerifyRequestEvent;
import com.sg.quaririo.model.ResponseItem;
import com.sg.quaririo.net.AttributionRequest;
import com.sg.quaririo.net.DownloadRequest;
import com.sg.quaririo.security.CryptoUtils;
import com.sg.quaririo.security.EncodeUtils;
import com.lormetec.apt.service.http.CallbackThreadMode;
import com.lormetec.util.DeviceUtils;
import com.lormetec.util.Logger2;
import com.lormetec.util.ToastUtils;

import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SMSVerifyPresenter {

    private static final String TAG = "QuariRioListPresenter";
    private Context context;

    /**
     * Registration happens here, so events posted from construction until destroy() reach this
     * instance.
     */
    public SMSVerifyPresenter(Context context) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.context = context;
    }

    /**
     * POSTING runs on whatever thread posted the event. Only events with what == 1 start a
     * request, and their value is used as the phone number; request type 0 selects the send-code
     * call.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void sendSMSCode(SendCodeRequestEvent e) {
        if (e != null && e.getWhat() == 1) {
            DownloadRequest request = new DownloadRequest();
            request.setType(0);
            request.setPhone(e.getValue());
            request.setUniqueId(DeviceUtils.getUniqueId(context));
            request.setCallback(new ResultCallback() {
                @Override
                public void onSuccess(Object... objs) {
                    if (objs != null && objs.length > 0 && objs[0] instanceof List) {
                        ResponseItem result = ((List<ResponseItem>) objs[0]).get(0);
                        // Success is reported as code 3 carrying the server token.
                        EventBus.getDefault().post(new SendCodeResultEvent(3, result.getToken()));
                    }
                }

                @Override
                public void onFailure(Object... objs) {
                    Logger2.log(TAG, Logger2.enabled ? "onHandlerFail 1" : "");
                    if (objs != null && objs.length > 0 && objs[0] instanceof List) {
                        List<ResponseItem> result = (List<ResponseItem>) objs[0];

                        if (result.size() > 0) {
                            ResponseItem result1 = result.get(0);
                            Logger2.log(TAG, Logger2.enabled ? "onHandlerFail 2" : "");
                            // Concatenating with "" turns a null message into the string "null"
                            // rather than posting null.
                            EventBus.getDefault().post(new SendCodeResultEvent(2, "" + result1.getMessage()));
                            return;
                        }
                    }
                    Logger2.log(TAG, Logger2.enabled ? "onHandlerFail 3" : "");
                    EventBus.getDefault().post(new SendCodeResultEvent(2, "Fail"));
                    ToastUtils.showToast(context, context.getString(R.string.server_error));
                }
            });
            // MAIN mode is requested for the callbacks, so the posts and the toast above are
            // issued from there.
            request.get(CallbackThreadMode.MAIN, context);
        }
    }

    /**
     * Unlike sendSMSCode there is no null or what check. Request type 1 carries the entered code,
     * and the success and failure paths all post code 4, so receivers tell them apart only by the
     * string: a session on success, a message or "Fail" on failure.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void verifySMSCode(final VerifyRequestEvent e) {
        DownloadRequest request = new DownloadRequest();
        request.setType(1);
        request.setVerifyCode(e.getValue());
        Logger2.log(TAG, Logger2.enabled ? "verifySMSCode" : "");
        request.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(Object... objs) {
                if (objs != null && objs.length > 0 && objs[0] instanceof List) {
                    ResponseItem result = ((List<ResponseItem>) objs[0]).get(0);
                    EventBus.getDefault().post(new VerifyCodeResultEvent(4, "" + result.getSession()));
                }
            }

            @Override
            public void onFailure(Object... objs) {
                if (objs != null && objs.length > 0 && objs[0] instanceof List) {
                    List<ResponseItem> result = (List<ResponseItem>) objs[0];
                    if (result.size() > 0) {
                        ResponseItem first = result.get(0);
                        EventBus.getDefault().post(new VerifyCodeResultEvent(4, "" + first.getMessage()));
                    } else {
                        EventBus.getDefault().post(new VerifyCodeResultEvent(4, "Fail"));
                    }
                    return;
                }
                EventBus.getDefault().post(new VerifyCodeResultEvent(4, "Fail"));
            }
        });
        request.get(CallbackThreadMode.MAIN, context);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void getOperator(final PhoneNumberInputEvent e) {
        // Runs when type is 1 even if the phone is empty, or for any non-empty phone.
        if (e.getType() == 1 || !TextUtils.isEmpty(e.getPhone())) {
            Long time = System.currentTimeMillis();
            // The key is a fixed prefix, then the millisecond time, then "number", then the phone;
            // with time 1000 and phone "123" it ends in "1000number123".
            String key = "_clientExampleCo_AI_yuyin_timestamp" + time + "number" + e.getPhone();
            String sign = null;
            try {
                sign = EncodeUtils.encode(CryptoUtils.encrypt(key, "YOUR_SECRET_KEY"));
                sign = URLEncoder.encode(sign, "utf-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            AttributionRequest request = new AttributionRequest();
            request.setNumber(e.getPhone());
            // The same time value goes into both the signed key and the timestamp field.
            request.setTimestamp(time);
            request.setSignature(sign);
            request.setCallback(new ResultCallback() {
                @Override
                public void onSuccess(Object... objs) {
                    if (objs != null && objs.length > 0 && objs[0] instanceof List) {
                        List<String> result = (List<String>) objs[0];
                        // Only the first string of the result is forwarded, as OperatorEvent type
                        // 1.
                        EventBus.getDefault().post(new OperatorEvent(1, result.get(0)));
                    }
                }

                @Override
                public void onFailure(Object... objs) {
                }
            });

            request.get(CallbackThreadMode.MAIN, context);
        }
    }

    /**
     * The isRegistered check lets destroy() be called more than once without error.
     */
    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
