/*
 * Declares lookup of a tag string for a phone number.
 */
package com.evrovan.valdatra.framework.telephony.bloom;

public interface NumberTagService {

    String lookup(String number);
}
