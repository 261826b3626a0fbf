package com.evrovan.udp.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What one push app lets another read of its push settings (its preferences), through the binder
 * its PushService returns. This copy is written by hand in the form the aidl tool gives: Stub is
 * the service side; asInterface hands back the service's own object when it lives in this
 * process, and null for a binder of another process, which callers treat as an app that can't be
 * asked.
 */
public interface IConfigRetriever extends IInterface {
    String getPackageName() throws RemoteException;

    int getConfigInt1(String pref, String key, int defaultValue) throws RemoteException;

    long getConfigLong1(String pref, String key, long defaultValue) throws RemoteException;

    float getConfigFloat1(String pref, String key, float defaultValue) throws RemoteException;

    boolean getConfigBoolean1(String pref, String key, boolean defaultValue) throws RemoteException;

    String getConfigString1(String pref, String key) throws RemoteException;

    int getConfigInt2(String pref, String pref1, String key, int defaultValue) throws RemoteException;

    long getConfigLong2(String pref, String pref1, String key, long defaultValue) throws RemoteException;

    float getConfigFloat2(String pref, String pref1, String key, float defaultValue) throws RemoteException;

    boolean getConfigBoolean2(String pref, String pref1, String key, boolean defaultValue) throws RemoteException;

    String getConfigString2(String pref, String pref1, String key) throws RemoteException;

    abstract class Stub extends Binder implements IConfigRetriever {
        private static final String DESCRIPTOR = IConfigRetriever.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IConfigRetriever asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IConfigRetriever ? (IConfigRetriever) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
