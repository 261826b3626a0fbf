/*
 * Holds raw text, its correction and an integer position, all as public fields.
 */
package com.evrovan.valdatra.framework.correct.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class SMSCorrectResultItem extends ActBase {

    public String raw;
    public String correction;
    public int pos;
}
