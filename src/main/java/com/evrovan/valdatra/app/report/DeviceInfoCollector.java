package com.evrovan.valdatra.app.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Collection;

public final class DeviceInfoCollector {
    private Cipher2 cipher = new ScrambleCipher();
    private String appId;
    private String appSecret;
    private DeviceInfoOptions customProvider;

    public synchronized void setAppInfo(String appId, String appSecret) {
        if (!TextUtils.isEmpty(this.appId) || !TextUtils.isEmpty(this.appSecret)) {
            throw new IllegalStateException("Owning app info already set");
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException("Empty app info args");
        }
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public DeviceInfo2 buildRequest(Context context) {
        RequestBuilder builder = new RequestBuilder("1.1", cipher);
        DeviceInfo info = DeviceInfo.collect(context);

        addAppParams(builder);
        addDeviceParams(info, builder);
        addTimestamp(builder);
        addCustomParams(builder);

        return builder.build();
    }

    public synchronized void setCustomProvider(DeviceInfoOptions provider) {
        if (customProvider != null) {
            throw new IllegalStateException("custom provider already set");
        }
        if (provider == null) {
            throw new IllegalArgumentException("Empty custom provider arg");
        }
        this.customProvider = provider;
    }

    private void addDeviceParams(DeviceInfo deviceInfo, RequestBuilder builder) {
        builder.addParam("", deviceInfo.imei);
        builder.addParam("", deviceInfo.board);
        builder.addParam("cpu", deviceInfo.cpuInfo);
        builder.addParam("ram", "" + deviceInfo.totalMemory);
        builder.addParam("", deviceInfo.manufacturer);
        builder.addParam("mod", deviceInfo.model);
        builder.addParam("res", deviceInfo.resolution);
        builder.addParam("mac", deviceInfo.wifiMac);
        builder.addParam("", deviceInfo.imsi);
        builder.addParam("", deviceInfo.androidId);
        builder.addParam("", deviceInfo.osVersion);
        builder.addParam("", deviceInfo.fingerprint);
        builder.addParam("macNew1", deviceInfo.wlanMac);
        builder.addParam("macNew2", deviceInfo.interfaceMacs);
    }

    private void addAppParams(RequestBuilder builder) {
        String appId, appSecret;
        synchronized (this) {
            appId = this.appId;
            appSecret = this.appSecret;
        }
        builder.addParam("", appId);
        builder.addParam("", appSecret);
    }

    private void addTimestamp(RequestBuilder builder) {
        builder.addParam("", "" + System.currentTimeMillis() / 1000);
    }

    private void addCustomParams(RequestBuilder builder) {
        DeviceInfoOptions provider;
        synchronized (this) {
            provider = customProvider;
        }
        if (provider != null) {
            try {
                Collection<Pair<String, String>> params = provider.getCustomParams();
                if (params != null) {
                    for (Pair<String, String> param : params) {
                        builder.addParam(param.first, param.second);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
