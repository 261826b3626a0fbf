/*
 * Wraps one OkHttpRequest and sends it only when NetFlowManager allows HTTP traffic. Text, file
 * and header parameters are forwarded to the request and must be added before execute. When HTTP
 * is disabled, execute logs the refusal and reports status 500 with a null body to the callback
 * instead of sending.
 */
package com.evrovan.udp.push.http;

import android.content.Context;

import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.httprequest.core.OkHttpRequest;
import com.evrovan.udp.push.prefs.NetFlowManager;
import com.evrovan.udp.push.util.LogUtil;

import java.io.File;

public class HttpTransaction {

    private static final String TAG = HttpTransaction.class.getSimpleName();

    private Context mContext;
    private HttpRequestCallback mCallBack;
    private OkHttpRequest mRequest;

    public HttpTransaction(Context context, String url, int paramsPattern, HttpRequestCallback
            httpRequestCallback){
        mContext = context;
        mCallBack = httpRequestCallback;
        mRequest = new OkHttpRequest(0, paramsPattern, url, httpRequestCallback);
        NetFlowManager.getInstance(mContext);
    }

    public void addCommParams(String name,String value){
        mRequest.addParamsText(name, value);
    }

    public void addFileParams(String name, File file){
        mRequest.addParamsFile(name, file);
    }

    public void addHeader(String name, String value){
        mRequest.addHeader(name,value);
    }

    public void execute(){
        // HTTP流量不可用时直接回调失败
        if(!NetFlowManager.getInstance(mContext).checkEnableHttpNetFlow()){
            String msg = TAG + ".execute().httpNetFlowDisable!";
            LogUtil.logNative(mContext,LogUtil.getLogMsg(1,msg));
            // With a null callback the refusal shows up only in the log.
            if(mCallBack!=null){
                mCallBack.onResponse(500,null);
            }
        }else {
            mRequest.execute();
        }
    }
}
