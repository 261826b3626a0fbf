/*
 * Contract for classifying an SMS from its sender and body; RecognizeManager implements it.
 */
package com.evrovan.valdatra.framework.recognize.local;

public interface LocalRecognizer {
    LocalRecognizeResult match(String sender,String body);
}
