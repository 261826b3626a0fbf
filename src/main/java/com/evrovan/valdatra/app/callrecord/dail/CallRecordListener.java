/*
 * Declares two parameterless callbacks, onShow and onHide, returning nothing.
 */
package com.evrovan.valdatra.app.callrecord.dail;

public interface CallRecordListener {

    public void onShow();

    public void onHide();
}
