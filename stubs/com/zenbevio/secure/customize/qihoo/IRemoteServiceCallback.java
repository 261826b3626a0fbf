package com.zenbevio.secure.customize.qihoo;

import android.os.RemoteException;

/**
 * Stand-in for the payment SDK (a billing service, not rebuilt): the paying app's callback, told
 * when the pay service is done with its loading screen and with the payment.
 */
public interface IRemoteServiceCallback {

    boolean isHideLoadingScreen() throws RemoteException;

    void payEnd(boolean paid, String retCode) throws RemoteException;
}
