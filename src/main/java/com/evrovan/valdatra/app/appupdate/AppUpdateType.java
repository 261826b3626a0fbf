/*
 * Update kinds; each value is sent as the request's type parameter, and an empty value sends none.
 */
package com.evrovan.valdatra.app.appupdate;

public enum AppUpdateType {
    NORMAL(""), NORMAL_SEVEN(""), MANUAL("manual"), FORCE("force");
    private String value;

    private AppUpdateType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
