/*
 * Activity that shows an empty text view and, on creation, fires one HTTP request whose callback
 * only logs the status code and the response body.
 */
package com.evrovan.upd.alex.httprequest.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.alex.httprequest.core.HttpRequest;
import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;

public class HttpRequestDemo extends Activity{

    private HttpRequest request;

    private ImageView imageView;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        textView = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(textView);

        // The callback writes the status and body to the verbose log under the tag TAG. Nothing is
        // shown in the text view.
        request = new HttpRequest(0, 10, "http://api.demo.example/list/essential?from=1&end=30", new HttpRequestCallback() {

            @Override
            public void onResponse(int statusCode, String entity) {
                Log.v("TAG", "code-"+statusCode+"-entity-"+entity);
            }
        });

        // execute() is called from onCreate, so each recreation of the activity, for example on
        // rotation, issues a new request.
        request.execute();
    }


}
