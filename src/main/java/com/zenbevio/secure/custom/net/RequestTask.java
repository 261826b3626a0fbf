package com.zenbevio.secure.custom.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zenbevio.secure.custom.domain.ErrorCode;
import com.zenbevio.secure.custom.widget.LLLoadingProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Sends one request of a pay screen to the pay server as JSON and hands the answer to the screen
 * on the main thread, showing the given loading text meanwhile ("" or "hide": no loading dialog).
 * An answer whose ret_code is a success code goes to onResult, any other to handleResponse; when
 * the server cannot be reached the screen gets ret_code 999997 (999998 after a timeout).
 */
public class RequestTask extends AsyncTask<JSONObject, Void, String> {
    static final String SERVER = "https://m.pay-provider.example";

    private final Activity activity;
    private final ResponseListener listener;
    private final String loadingText;
    private LLLoadingProgressDialog loadingDialog;
    private JSONObject request;
    private boolean timedOut;

    public RequestTask(Activity activity, ResponseListener listener, String loadingText) {
        this.activity = activity;
        this.listener = listener;
        this.loadingText = loadingText;
    }

    /** The pay server: under the host of the setting valdatra.server when it is set. */
    public static String serverUrl() {
        String setting = System.getProperty("valdatra.server");
        return (setting != null ? setting + "/llpay" : SERVER) + "/transaction";
    }

    @Override
    protected void onPreExecute() {
        if (!TextUtils.isEmpty(loadingText) && !"hide".equals(loadingText) && !activity.isFinishing()) {
            loadingDialog = LLLoadingProgressDialog.createDialog(activity);
            loadingDialog.setMessage(loadingText);
            loadingDialog.show();
        }
    }

    @Override
    protected String doInBackground(JSONObject... params) {
        request = params[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            timedOut = true;
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String text) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (text == null) {
            listener.handleResponse(unreachable());
            return;
        }
        if (text.length() == 0) {
            listener.onEmptyResponse(request);
            return;
        }
        JSONObject answer = listener.parseJson(text);
        if (answer == null) {
            listener.handleResponse(null);
            return;
        }
        String retCode = answer.optString("ret_code");
        if (ErrorCode.TRANS_SUCC.getRetCode().equals(retCode)
                || ErrorCode.TRANS_CALL_SUCC_CODE.getRetCode().equals(retCode)
                || ErrorCode.TRANS_CALL_SMS_REQSUCC.getRetCode().equals(retCode)) {
            listener.onResult(answer);
        } else {
            listener.handleResponse(answer);
        }
    }

    private JSONObject unreachable() {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret_code", timedOut ? "999998" : "999997");
            answer.put("ret_msg", timedOut ? ErrorCode.PAY_TIMEOUT.getRetMsg() : ErrorCode.CONN_EXCPTION.getRetMsg());
            answer.put("transcode", request.optString("transcode"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }
}
