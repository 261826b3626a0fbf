package com.sg.quaririo.util;

/**
 * 呼叫转移相关的USSD
 *
 */
public class CallForwardCodes extends CallCodeBase {

    public static String buildActivateCode(int callForwardTypeSelectorLabel, String typeNumber, String phoneNumber) {
        if (("".equals(typeNumber) || "".equals(typeNumber)) && callForwardTypeSelectorLabel == 1) {
            return "**67*" + phoneNumber + "%23";
        }

        if (("".equals(typeNumber) || "".equals(typeNumber)) && callForwardTypeSelectorLabel == 2) {
            return "**61*" + phoneNumber + "%23";
        }

        if (("".equals(typeNumber) || "".equals(typeNumber)) && callForwardTypeSelectorLabel == 3) {
            return "**62*" + phoneNumber + "%23";
        }

        if ("".equals(typeNumber) && callForwardTypeSelectorLabel == 1) {
            return "*90" + phoneNumber;
        }
        if ("".equals(typeNumber) && callForwardTypeSelectorLabel == 2) {
            return "*92" + phoneNumber;
        }

        return null;
    }


    public static String buildCancelCode(int callForwardTypeSelectorLabel, String typeNumber) {
        if (("".equals(typeNumber) || "".equals(typeNumber)) && callForwardTypeSelectorLabel == 1) {
            return "";
        }

        if (("".equals(typeNumber) || "".equals(typeNumber)) && callForwardTypeSelectorLabel == 2) {
            return "";
        }

        if (("".equals(typeNumber) || "".equals(typeNumber)) && callForwardTypeSelectorLabel == 3) {
            return "";
        }

        if ("".equals(typeNumber) && callForwardTypeSelectorLabel == 1) {
            return "*900";
        }
        if ("".equals(typeNumber) && callForwardTypeSelectorLabel == 2) {
            return "*920";
        }
        return null;
    }
}
