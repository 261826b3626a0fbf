/*
 * Generic marker with no methods, handed to content fragments through setCallback.
 */
package com.evrovan.valdatra.app.contacts.backup;

public interface BackupResultCallback<ResultType> {
}
