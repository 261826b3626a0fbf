package com.evrovan.valdatra.app.report;

import android.util.Pair;

import java.util.Collection;

public interface DeviceInfoOptions {
    Collection<Pair<String,String>> getCustomParams();
}
