package com.evrovan.valdatra.framework.telephony.callstore;

/**
 * One line of the official numbers data: the number, the name it is shown under, and its detail.
 */
class OfficialNumber {
    private final String number;
    private final String label;
    private final String detail;

    OfficialNumber(String number, String label, String detail) {
        this.number = number;
        this.label = label;
        this.detail = detail;
    }

    String getLabel() {
        return label;
    }

    String getDetail() {
        return detail;
    }
}
