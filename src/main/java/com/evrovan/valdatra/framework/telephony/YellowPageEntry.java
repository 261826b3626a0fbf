/*
 * Parses one eight-column yellow-page row. Column 1 is split on "$" into numbers; every other
 * column is trimmed and stored, with an empty or "NULL" value stored as null. firstLetter derives
 * an upper-case index letter from the label.
 */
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

    private String splitCol(String column) {
        if (TextUtils.isEmpty(column) || column.equals("NULL")) {
            return null;
        }
        return column;
    }

    /**
     * "a$b" gives ["a", "b"], and an empty column gives one empty string, since String.split
     * returns the input itself when nothing splits it.
     */
    private String[] splitNumbers(String column) {
        return column.split("\\$");
    }

    /**
     * Needs at least eight non-null columns, because each one is trimmed before it is checked.
     */
    public YellowPageEntry(String[] columns) {
        this.label = splitCol(columns[0].trim());
        this.numbers = splitNumbers(columns[1].trim());
        this.areaCode = splitCol(columns[2].trim());
        this.type = splitCol(columns[3].trim());
        this.tag = splitCol(columns[4].trim());
        this.remark = splitCol(columns[5].trim());
        this.source = splitCol(columns[6].trim());
        this.extra = splitCol(columns[7].trim());
    }

    /**
     * Returns null when label is null or empty, through the caught exception; a character accepted
     * by AppUtil.isChineseChar is passed through Native.b first.
     */
    public Character firstLetter() {
        Character letter;
        Character ch = null;
        try {
            String first = this.label.substring(0, 1);
            if (AppUtil.isChineseChar(first)) {
                letter = Character.valueOf(Native.b(first).toUpperCase().charAt(0));
            } else {
                letter = Character.valueOf(first.toUpperCase().charAt(0));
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
