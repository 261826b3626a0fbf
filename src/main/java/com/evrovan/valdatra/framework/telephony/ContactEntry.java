package com.evrovan.valdatra.framework.telephony;

import com.evrovan.valdatra.core.util.Native;
import com.dramelix.util.AppUtil;

public class ContactEntry {
    public String category;
    public String name;
    public String number;
    public int rank = -1;

    public ContactEntry(String name, String number, String category, int rank) {
        this.name = name;
        this.number = number;
        this.category = category;
        this.rank = rank;
    }

    public Character firstLetter() {
        Character letter;
        Character ch = null;
        try {
            String substring = this.name.substring(0, 1);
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
}
