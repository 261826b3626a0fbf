/*
 * After an update is installed, asks AppUpdateManager to delete the leftover update file. When the
 * returned Pair's first value is true, it reports the old version, taken from the second value, to
 * the update pingback URL on a TaskExecutor thread.
 */
package com.evrovan.valdatra.app.appupdate;

import android.util.Pair;

import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.http.HttpService;
import com.evrovan.valdatra.core.http.ResponseHandler;
import com.evrovan.valdatra.framework.network.RequestBuilder;

import java.io.IOException;

public final class AutoUpdateInstalledPingback {
    public void checkAndPingbackAync() {
        try {
            Pair<Boolean, String> statusPair = AppUpdateManager.getInst().deleteOldUpdateFile();
            if (statusPair.first) {
                doPingback(statusPair.second);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doPingback(final String oldVersion) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RequestRegistry registry = RequestRegistry.getInstance();
                RequestBuilder requestBuilder = new RequestBuilder(registry.getItem(
                        registry.updatePingback).getUrl());
                // The old version is sent as the older_ver query parameter.
                requestBuilder.appendParam("older_ver", oldVersion);
                HttpService httpClient = ServiceLocator.getInstance()
                        .getService(HttpService.class);
                try {
                    httpClient.send(requestBuilder.build(),
                            new ResponseHandler());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
