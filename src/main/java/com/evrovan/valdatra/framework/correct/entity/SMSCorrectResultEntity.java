/*
 * Holds a numeric result code, the request string and an array of correction items.
 */
package com.evrovan.valdatra.framework.correct.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class SMSCorrectResultEntity extends ActBase {

    public int result_code;
    public String request;
    public SMSCorrectResultItem[] result;
}
