/*
 * Loads the native rulai-jni library when the class initializes, records in libraryLoaded whether
 * that worked instead of failing, and declares two native methods that depend on it. isSuffixMatch
 * and isSameNumber are pure Java comparisons that walk both numbers from the end, skip spaces and
 * dashes, and then drop a leftover +86, 86 or + prefix.
 */
package com.dramelix.util;

public class Rulai {
    private static String TAG;
    public static boolean libraryLoaded;

    static {
        TAG = "Rulai";
        try {
            System.loadLibrary("rulai-jni");
            libraryLoaded = true;
        } catch (Throwable th) {
            libraryLoaded = false;
        }
    }

    /**
     * Calling a native method when libraryLoaded is false throws UnsatisfiedLinkError.
     */
    public static native String loadStr();

    private static native boolean jniCompareAddrWithTel(String str, String str2);

    // Compares both numbers from the end, skipping spaces and dashes; a leftover +86, 86 or + prefix is ignored.
    public static boolean isSuffixMatch(String number, String addrTel) {
        int countNr;
        int countAddr;
        int countSameCharNr;
        int i;
        if (addrTel == null || number == null) {
            return false;
        }
        countNr = number.length();
        countAddr = addrTel.length();
        countSameCharNr = 0;
        i = countNr;
        // After the loop, i and countAddr count the characters not yet consumed in each string; a
        // mismatch breaks with the mismatched characters still counted.
        while (countAddr > 0 && i > 0) {
            int nrPos = i - 1;
            char nrChar = number.charAt(nrPos);
            int addrPos = countAddr - 1;
            char addrChar = addrTel.charAt(addrPos);
            if (nrChar == addrChar) {
                countSameCharNr++;
                i = nrPos;
                countAddr = addrPos;
            } else if (nrChar == ' ' || nrChar == '-') {
                i = nrPos;
                countAddr = addrPos + 1;
            } else if (addrChar == ' ' || addrChar == '-') {
                countAddr = addrPos;
                i = nrPos + 1;
            } else {
                countAddr = addrPos + 1;
                i = nrPos + 1;
                break;
            }
        }
        // The prefix is dropped only when it is exactly what remains: for "+8613800138000" against
        // "13800138000", i ends at 3 and becomes 0.
        if (i == 3 && number.substring(0, 3).equals("+86")) {
            i = 0;
        } else if (i == 2 && number.substring(0, 2).equals("86")) {
            i = 0;
        } else if (i == 1 && number.charAt(0) == '+') {
            i = 0;
        }
        if (countAddr == 3 && addrTel.substring(0, 3).equals("+86")) {
            countAddr = 0;
        } else if (countAddr == 2 && addrTel.substring(0, 2).equals("86")) {
            countAddr = 0;
        } else if (countAddr == 1 && addrTel.charAt(0) == '+') {
            countAddr = 0;
        }
        // Accepts when number is fully consumed and longer than what remains of addrTel. In the
        // example above this is 14 > 0, so true; "8000" against "13800138000" leaves countAddr at
        // 7, and 4 > 7 fails.
        if (i == 0 && countNr > countAddr) {
            return true;
        }
        // Otherwise addrTel must be fully consumed with exactly 11 characters matched.
        // "0213800138000" against "13800138000" matches 11 and returns true even though "02"
        // remains in number.
        if (countAddr != 0 || countSameCharNr != 11) {
            return false;
        }
        return true;
    }

    /**
     * Stricter than isSuffixMatch: true only when both strings are fully consumed after the prefix
     * rule. "138 0013 8000" against "+8613800138000" is true, while "0213800138000" against
     * "13800138000" is false.
     */
    public static boolean isSameNumber(String number, String addrTel) {
        if (addrTel == null || number == null) {
            return false;
        }
        int countNr = number.length();
        int i = addrTel.length();
        int j = countNr;
        int countSameCharNr = 0;
        // i and j are decremented before each comparison and restored on a skip or a mismatch, so
        // they end as counts of unconsumed characters.
        while (i > 0 && j > 0) {
            j--;
            char nrChar = number.charAt(j);
            i--;
            char addrChar = addrTel.charAt(i);
            if (nrChar == addrChar) {
                countSameCharNr++;
            } else if (nrChar == ' ' || nrChar == '-') {
                i++;
            } else if (addrChar == ' ' || addrChar == '-') {
                j++;
            } else {
                j++;
                i++;
                break;
            }
        }
        if (j == 3 && number.substring(0, 3).equals("+86")) {
            j = 0;
        } else if (j == 2 && number.substring(0, 2).equals("86")) {
            j = 0;
        } else if (j == 1 && number.charAt(0) == '+') {
            j = 0;
        }
        if (i == 3 && addrTel.substring(0, 3).equals("+86")) {
            i = 0;
        } else if (i == 2 && addrTel.substring(0, 2).equals("86")) {
            i = 0;
        } else if (i == 1 && addrTel.charAt(0) == '+') {
            i = 0;
        }
        if (j == 0 && i == 0) {
            return true;
        }
        return false;
    }
}
