/*
 * Holds one contact row (name, number, category, rank) and derives an upper-case index letter from
 * the first character of the name.
 */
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

    /**
     * Returns null when name is null or empty, because substring throws and the catch leaves ch
     * unset. A first character accepted by AppUtil.isChineseChar goes through Native.b first, and
     * the first character of that result is upper-cased instead.
     */
    public Character firstLetter() {
        Character letter;
        Character ch = null;
        try {
            String first = this.name.substring(0, 1);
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
}
