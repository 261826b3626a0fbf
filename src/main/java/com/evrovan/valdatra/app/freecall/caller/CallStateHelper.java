package com.evrovan.valdatra.app.freecall.caller;

/** Told by the VoIP connection service when a free call has ended. */
public interface CallStateHelper {
	void onCallEnded();
}
