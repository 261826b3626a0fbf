/*
 * Forwards AbsRequestClient requests to the HTTP service registered in ServiceRegister. request
 * passes on every request part and sends both outcomes back to client.onResult, with errors
 * reduced to null so the client's cache fallback applies. When no HTTP service is registered,
 * nothing is sent and the client gets no callback. downloadFile always asks for BACKGROUND
 * callbacks.
 */
package com.sg.quaririo.network.request;

import android.content.Context;
import android.os.Bundle;

import com.sg.quaririo.ServiceRegister;
import com.lormetec.apt.service.http.CallbackThreadMode;
import com.lormetec.apt.service.http.ErrorListener;
import com.lormetec.apt.service.http.Listener;

import java.util.Map;

public class RequestHelper {

    public static void request(final AbsRequestClient client, final Context context, final CallbackThreadMode threadMode,
                               final String url, int requestType, Bundle bundle, String requestParam, Map<String, String> headers) {
        if (ServiceRegister.getInstance().getHttpService() != null) {
        ServiceRegister.getInstance().getHttpService().getInfo(threadMode, url,
                requestType, bundle, requestParam, headers, new Listener<String>() {
                    @Override
                    public void onResponse(String response, Map<String, String> headers) {
                        handleResult(response, headers);
                    }

                    // Response headers are ignored; only the body reaches the client.
                    public void handleResult(String result, Map<String, String> resultHeaders) {
                        if (client != null) {
                            client.onResult(result, context, threadMode);
                        }
                    }

                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(Exception result) {
                        if (client != null) {
                            client.onResult(null, context, threadMode);
                        }
                    }

                });
        }
    }

    public static void downloadFile(String absFilePath, String fileId, String tmpDirPath, Listener<String> listener, ErrorListener errorListener) {
        if (ServiceRegister.getInstance().getHttpService() != null) {
        ServiceRegister.getInstance().getHttpService().downloadFileSync(CallbackThreadMode.BACKGROUND, absFilePath, fileId, tmpDirPath, listener, errorListener);
        }
    }
}
