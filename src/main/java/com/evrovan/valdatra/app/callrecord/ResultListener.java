/*
 * Receives partial and final results from CallLogLoadTask; a result can be null.
 */
package com.evrovan.valdatra.app.callrecord;

interface ResultListener {

  public void onResult(CallLogResult result);
}
