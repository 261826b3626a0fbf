/*
 * Public-field ActBase data holder that pairs a description string with an ActClick action.
 */
package com.evrovan.valdatra.framework.recognize.entity;

import com.evrovan.valdatra.app.act_basic.ActClick;
import com.evrovan.valdatra.framework.acts.ActBase;

public class SmsRecognizeItem extends ActBase {
      public String  desc;
      public ActClick click;
}
