package com.evrovan.valdatra.framework.telephony;

import android.text.TextUtils;

import com.evrovan.valdatra.core.util.Native;
import com.dramelix.util.AppUtil;

import java.io.Serializable;

public class YellowPageEntry implements Serializable {
    public String[] numbers;
    public String label;
    public String areaCode;
    public String type;
    public String tag;
    public String remark;
    public String source;
    public String extra;

    private String splitCol(String str) {
        if (TextUtils.isEmpty(str) || str.equals("NULL")) {
            return null;
        }
        return str;
    }

    private String[] splitNumbers(String str) {
        return str.split("\\$");
    }

    public YellowPageEntry(String[] strArr) {
        this.label = splitCol(strArr[0].trim());
        this.numbers = splitNumbers(strArr[1].trim());
        this.areaCode = splitCol(strArr[2].trim());
        this.type = splitCol(strArr[3].trim());
        this.tag = splitCol(strArr[4].trim());
        this.remark = splitCol(strArr[5].trim());
        this.source = splitCol(strArr[6].trim());
        this.extra = splitCol(strArr[7].trim());
    }

    public Character firstLetter() {
        Character letter;
        Character ch = null;
        try {
            String substring = this.label.substring(0, 1);
            if (AppUtil.isChineseChar(substring)) {
                letter = Character.valueOf(Native.b(substring).toUpperCase().charAt(0));
            } else {
                letter = Character.valueOf(substring.toUpperCase().charAt(0));
            }
            ch = letter;
        } catch (Exception e) {
        }
        return ch;
    }

    public boolean hasNoLabel() {
        return TextUtils.isEmpty(this.label);
    }
}
