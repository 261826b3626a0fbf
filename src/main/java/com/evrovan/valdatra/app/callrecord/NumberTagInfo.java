/*
 * Plain data holder for one number's tag details: tag presence and name, verification and flag
 * state, location, carrier, and spam and sales markers, plus a fixed list of tag labels.
 */
package com.evrovan.valdatra.app.callrecord;

import java.io.Serializable;

/**
 * 号码标签信息。用本类的一个对象来记录某个号码的标签信息。
 */
public final class NumberTagInfo implements Serializable {

  public NumberTagInfo() {
  }

  public static final String[] TAG_LABELS = { "骚扰", "推销", "诈骗", "广告" };

  public boolean isVerified = false;

  public boolean isFlagged = false;
  
  public boolean hasTag;

  public String number;

  public String tagName;

  public String location;
  public String carrier;

  /**
   * 是否为骚扰
   */
  public boolean isSpam;

  /**
   * 是否为营销
   */
  public boolean isSales;
}
