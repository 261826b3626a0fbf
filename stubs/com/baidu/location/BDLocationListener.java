package com.baidu.location;

/** Stand-in for the Baidu location SDK (not served): receives each fix that LocationClient finds. */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
