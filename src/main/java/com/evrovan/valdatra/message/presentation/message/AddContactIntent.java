/*
 * Holds one public string constant, a fully qualified key named NUMBER_TO_ADD.
 */
package com.evrovan.valdatra.message.presentation.message;

public class AddContactIntent {

    public static final String NUMBER_TO_ADD = "com.evrovan.valdatra.message.presentation.message.AddContactIntent.NUMBER_TO_ADD";
}
