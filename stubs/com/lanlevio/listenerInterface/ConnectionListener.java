package com.lanlevio.listenerInterface;

import com.reason.UcsReason;

/** Stand-in for the UCS VoIP SDK (a VoIP service, not rebuilt): hears how a sign-in to the VoIP service ends. */
public interface ConnectionListener {

    void onConnectionSuccessful();

    void onConnectionFailed(UcsReason reason);
}
