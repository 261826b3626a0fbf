/*
 * Downloads one image in the background with an Apache HttpClient and returns it to a listener as
 * a Bitmap. doInBackground tries the GET up to five times, stops at the first response that
 * carries a body and decodes that body. onPostExecute then reports success with the bitmap, or a
 * fixed failure message.
 */
package com.evrovan.passportsdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrovan.upd.alex.os.task.SogouAsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class ImageDownloader extends SogouAsyncTask<Object, Object, Object> {

    private String mUrl;
    private ImageDownloaderListener mListener;
    /**
     * Timeout in milliseconds (10 s), used for the connection-manager wait, the connect and the
     * socket read.
     */
    private int timeOut = 10 * 1000;

    public ImageDownloader(String url, ImageDownloaderListener listener) {
        mUrl = url;
        mListener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {
        if (mUrl == null) {
            return null;
        }
        HttpParams connPamas = new BasicHttpParams();
        ConnManagerParams.setTimeout(connPamas, timeOut);
        ConnManagerParams.setMaxTotalConnections(connPamas, 10);
        HttpConnectionParams.setSoTimeout(connPamas, timeOut);
        HttpConnectionParams.setConnectionTimeout(connPamas, timeOut);
        HttpConnectionParams.setTcpNoDelay(connPamas, true);
        HttpProtocolParams.setVersion(connPamas, HttpVersion.HTTP_1_1);

        HttpGet get = new HttpGet(mUrl);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.setParams(connPamas);
        byte[] data = null;

        // Only an exception or a response without an entity leads to another attempt. Any response
        // with a body ends the loop whatever its HTTP status, and if BitmapFactory cannot decode
        // the bytes it returns null, which becomes the result.
        for (int i = 0; i < 5; i++) {
            try {
                HttpResponse httpResponse = httpClient.execute(get);
                if (null != httpResponse && null != httpResponse.getEntity()) {
                    data = EntityUtils.toByteArray(httpResponse.getEntity());
                    if (null != data) {
                        Bitmap bitmapOrg = BitmapFactory.decodeByteArray(data, 0, data.length);
                        return bitmapOrg;
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (mListener != null) {
            // A null URL, five failed attempts and an undecodable body all arrive here as null and
            // are reported as code 0.
            if (result == null) {
                mListener.onFail(0, "下载验证码失败!");
            } else {
                mListener.onSucc(result);
            }
            super.onPostExecute(result);
        }
    }

}
