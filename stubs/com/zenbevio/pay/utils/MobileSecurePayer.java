package com.zenbevio.pay.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.RemoteException;

import com.zenbevio.secure.customize.qihoo.IRemoteServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the payment SDK (a billing service, not rebuilt). Nothing is paid: pay() answers at
 * once that the order is unpaid (ret_code 1005, result_pay FAILURE), through the app's Handler with
 * the message code it gave, and tells its callback that the payment ended unpaid. Only a test's own
 * call of answerPaidInTests(true) makes it answer paid (ret_code 0000, result_pay SUCCESS).
 */
public class MobileSecurePayer {
    private static boolean paid;

    /** For tests only: whether later payments are answered paid. */
    public static void answerPaidInTests(boolean answerPaid) {
        paid = answerPaid;
    }

    public boolean pay(String order, Handler handler, int what, Activity activity, IRemoteServiceCallback callback) {
        JSONObject result;
        try {
            JSONObject asked = new JSONObject(order);
            result = new JSONObject();
            result.put("ret_code", paid ? "0000" : "1005");
            result.put("ret_msg", paid ? "交易成功" : "未支付：没有可用的支付服务");
            result.put("result_pay", paid ? "SUCCESS" : "FAILURE");
            result.put("no_order", asked.optString("no_order"));
            result.put("money_order", asked.optString("money_order"));
            result.put("oid_partner", asked.optString("oid_partner"));
        } catch (JSONException e) {
            return false;
        }
        if (callback != null) {
            try {
                callback.payEnd(paid, result.optString("ret_code"));
            } catch (RemoteException e) {
                // The app's callback is gone; the Handler still gets the result.
            }
        }
        handler.sendMessage(handler.obtainMessage(what, result.toString()));
        return true;
    }
}
