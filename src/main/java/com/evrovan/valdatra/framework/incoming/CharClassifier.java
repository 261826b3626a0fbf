/*
 * Sorts a single char into a coarse CharType using fixed Unicode ranges: CJK ideographs, circled
 * digits, kana, full-width forms, printable ASCII and Latin-1. The one static method keeps no
 * state, so it needs no setup and any thread can call it.
 */
package com.evrovan.valdatra.framework.incoming;

/**
 * Charactor classifying utility.
 * 
 * */
public final class CharClassifier {
    public static enum CharType {
        DELIMITER, NUM, LETTER, CHINESE, OTHER, SPECIAL, JAPANESE,
    }

    public static CharType classify(char ch) {
        // Ranges are tested in order and the first match wins, so a char never reaches a later
        // branch once an earlier range holds it.
        if ((ch >= 0x4e00) && (ch <= 0x9fbb)) {
            return CharType.CHINESE;
        } else if ((ch >= 0x2460) && (ch <= 0x2468)) {
            return CharType.SPECIAL;
        } else if (((ch >= (char) 0x3040) && (ch <= (char) 0x309f))
                || (ch >= (char) 0x30a0) && (ch <= (char) 0x30ff)) {
            return CharType.JAPANESE;
        } else if ((ch >= (char) 0xff00) && (ch <= (char) 0xffef)) {
            // 全角字符
            if (((ch >= (char) 0xff21) && (ch <= (char) 0xff3a)) // A~Z
                    || ((ch >= (char) 0xff41) && (ch <= (char) 0xff5a))) { // a~z
                return CharType.LETTER;
            } else if ((ch >= (char) 0xff10) && (ch <= (char) 0xff19)) { // 0~9
                return CharType.NUM;
            } else {
                // Full-width chars that are neither letters nor digits count as delimiters, e.g. a
                // full-width comma or parenthesis.
                return CharType.DELIMITER;
            }
        } else if ((ch >= '!') && (ch <= '~')) {
            // 半角字符
            if ((ch >= '0') && (ch <= '9')) {
                return CharType.NUM;
            } else if (((ch >= 'A') && (ch <= 'Z'))
                    || ((ch >= 'a') && (ch <= 'z'))) {
                return CharType.LETTER;
            } else {
                // ASCII punctuation such as '!' or '-' lands here; the space (0x20) sits below '!'
                // and so falls through to OTHER.
                return CharType.DELIMITER;
            }
        } else if ((ch >= (char) 0xa1) && (ch <= (char) 0xff)) {
            // Latin-1 字符
            if ((ch >= 0xc0) && (ch <= 0xff)) {
                // Latin-1 from 0xC0 up counts as a letter, e.g. 'é' gives LETTER, while '¿' (0xBF)
                // gives DELIMITER.
                return CharType.LETTER;
            }
            return CharType.DELIMITER;
        } else {
            // Everything outside the ranges above, such as control chars, the space or Hangul, is
            // OTHER.
            return CharType.OTHER;
        }
    }
}
