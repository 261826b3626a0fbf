/*
 * Builds the dial strings that switch call forwarding on or off, chosen by carrier name and a
 * forwarding-type number. Carrier names must match exactly through equals, so a null or unknown
 * carrier returns null without throwing.
 */
package com.sg.quaririo.util;

/**
 * 呼叫转移相关的USSD: GSM carriers (移动, 联通) use the **6x* and ##6x# codes, CDMA (电信) *9x.
 * '#' is written %23, as a tel: URI needs it.
 */
public class CallForwardCodes extends CallCodeBase {

    /**
     * GSM carriers accept types 1 to 3 and 电信 accepts 1 or 2; every other combination returns
     * null. Example: (2, "移动", "123") gives "**61*123%23".
     */
    public static String buildActivateCode(int callForwardTypeSelectorLabel, String typeNumber, String phoneNumber) {
        if (("移动".equals(typeNumber) || "联通".equals(typeNumber)) && callForwardTypeSelectorLabel == 1) {
            return "**67*" + phoneNumber + "%23";
        }

        if (("移动".equals(typeNumber) || "联通".equals(typeNumber)) && callForwardTypeSelectorLabel == 2) {
            return "**61*" + phoneNumber + "%23";
        }

        if (("移动".equals(typeNumber) || "联通".equals(typeNumber)) && callForwardTypeSelectorLabel == 3) {
            return "**62*" + phoneNumber + "%23";
        }

        if ("电信".equals(typeNumber) && callForwardTypeSelectorLabel == 1) {
            // 电信 codes append the number directly, with no trailing terminator.
            return "*90" + phoneNumber;
        }
        if ("电信".equals(typeNumber) && callForwardTypeSelectorLabel == 2) {
            return "*92" + phoneNumber;
        }

        return null;
    }


    /**
     * Needs no phone number; same type and carrier rules as buildActivateCode, e.g. (1, "联通")
     * gives "%23%2367%23".
     */
    public static String buildCancelCode(int callForwardTypeSelectorLabel, String typeNumber) {
        if (("移动".equals(typeNumber) || "联通".equals(typeNumber)) && callForwardTypeSelectorLabel == 1) {
            return "%23%2367%23";
        }

        if (("移动".equals(typeNumber) || "联通".equals(typeNumber)) && callForwardTypeSelectorLabel == 2) {
            return "%23%2361%23";
        }

        if (("移动".equals(typeNumber) || "联通".equals(typeNumber)) && callForwardTypeSelectorLabel == 3) {
            return "%23%2362%23";
        }

        if ("电信".equals(typeNumber) && callForwardTypeSelectorLabel == 1) {
            return "*900";
        }
        if ("电信".equals(typeNumber) && callForwardTypeSelectorLabel == 2) {
            return "*920";
        }
        return null;
    }
}
