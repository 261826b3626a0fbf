package com.zenbevio.secure.custom.util;

/**
 * Checks of what a card holder types.
 */
public class Validator {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CHARS = "10X98765432";

    /** A mainland mobile number: 11 digits beginning with 1. */
    public static boolean isPhoneNo(String number) {
        return number != null && number.matches("1[0-9]{10}");
    }

    /** A name of two to twenty Chinese characters or letters (a middle dot allowed). */
    public static boolean isName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5A-Za-z·]{2,20}");
    }

    /** An 18-character resident id whose last character is its ISO 7064 check character. */
    public static boolean isIdCardNo(String id) {
        if (id == null || !id.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CHARS.charAt(sum % 11);
    }
}
