package com.velberen.core.request;

import com.velberen.error.VolleyError2;
import com.velberen.queue.NetworkResponse;
import com.velberen.queue.Request;
import com.velberen.queue.Response2;
import com.lormetec.apt.service.http.ErrorListener;
import com.lormetec.apt.service.http.Listener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A GET whose answer is text, or, once setPingbackData has named a file, is saved to that file and
 * answered with the file's path.
 */
public class StringRequest extends Request<String> {
    private Listener<String> listener;
    private String savePath;

    public StringRequest(String url, Listener<String> listener, ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    public void setPingbackData(String savePath) {
        this.savePath = savePath;
    }

    @Override
    protected Response2<String> parseNetworkResponse(NetworkResponse response) {
        if (savePath == null) {
            return Response2.success(BundleRequest.parseText(response), response.headers);
        }
        File file = new File(savePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(response.data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return Response2.error(new VolleyError2(e));
        }
        return Response2.success(file.getAbsolutePath(), response.headers);
    }

    @Override
    public void deliverResponse(String response, Map<String, String> headers) {
        if (listener != null) {
            listener.onResponse(response, headers);
        }
    }

    @Override
    protected void clearListener() {
        super.clearListener();
        listener = null;
    }
}
