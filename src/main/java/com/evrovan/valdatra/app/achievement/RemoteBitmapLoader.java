/*
 * Fetches a URL with a blocking HTTP GET on the calling thread and turns the body into a Bitmap.
 * loadBitmap calls downloadBytes with a 2000 ms timeout; downloadBytes asks requestEntity for the
 * response entity and reads it fully. Network and read errors are printed and become null, so
 * callers only need a null check.
 */
package com.evrovan.valdatra.app.achievement;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RemoteBitmapLoader {
    
    public static Bitmap loadBitmap(String url){
        byte[] imageData = downloadBytes(url,2000);
        if(imageData == null){
            return null;
        }
        return decodeBitmap(imageData);
    }
    
    private static Bitmap decodeBitmap(byte[] data){
        // An empty body yields null here instead of being passed to the decoder.
        if(data.length == 0){
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
    
    public static byte[] downloadBytes(String url, int timeoutMillis) {
        byte[] imageData = null;
        HttpEntity entity = requestEntity(url, timeoutMillis);
        if (entity != null) {
            try {
                imageData = EntityUtils.toByteArray(entity);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageData;
    }
    
    @SuppressWarnings("deprecation")
    private static HttpEntity requestEntity(String url, int timeout) {
        HttpClient httpClient = new DefaultHttpClient();
        // The same value bounds both the connect wait and the read wait, in milliseconds; for
        // loadBitmap each is 2000.
        httpClient.getParams().setParameter("http.connection.timeout", timeout);
        httpClient.getParams().setParameter("http.socket.timeout", timeout);
        HttpResponse response;
        try {
            response = httpClient.execute(new HttpGet(url));
            int statusCode = response.getStatusLine().getStatusCode();
            // Status codes 200 through 300 inclusive count as success; any other code falls
            // through to return null.
            if (statusCode >= 200 && statusCode <= 300) {
                return response.getEntity();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
