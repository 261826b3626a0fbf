/*
 * A marking with a label, a count of people who marked the number, and a voice-mark flag. toString
 * and getDisplayText choose their text by different precedence rules.
 */
package com.evrovan.valdatra.framework.telephony.model;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

/**
 * 计数标记：包含标记名称和标记数目
 */
public class CountCallerInfo extends CallerInfo {
    private boolean enabled;            //是否启用
    private int markCount;              //标记个数
    private String markLabel;           //标记名称
    private boolean voiceMarked;        //语音标记
    //constructors
    public CountCallerInfo(PhoneNumberInfo owner) {
        super(owner);
        // Starts disabled until setEnabled(true) is called.
        this.enabled = false;
    }
    //public methods
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean e) {
        this.enabled = e;
    }
    public int getMarkCount() {
        return markCount;
    }
    public void setMarkCount(int markCount) {
        this.markCount = markCount;
    }

    public String getMarkLabel() {
        return markLabel;
    }
    public void setMarkLabel(String markLabel) {
        this.markLabel = markLabel;
    }
    @Override
    public String toString() {
        // A positive count wins. With count 3 and label X the result is "3人标记为X"; otherwise the
        // voice flag decides, and with neither the bare label is returned, which may be null.
        if(markCount > 0) {
            return String.format("%d人标记为%s", markCount,markLabel);
        } else if(voiceMarked) {
            return "已语音标记";
        }
        return markLabel;
    }
    @Override
    public String getDisplayText() {
        // The voice flag comes first here. With count 5 and voiceMarked true, toString gives the
        // count text but this returns the voice-mark text.
        return voiceMarked ? "已语音标记" : markLabel;
    }

    public boolean isVoiceMarked() {
        return voiceMarked;
    }

    public void setVoiceMarked(boolean voiceMarked) {
        this.voiceMarked = voiceMarked;
    }
}
