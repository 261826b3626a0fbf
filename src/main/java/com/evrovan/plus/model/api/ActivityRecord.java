package com.evrovan.plus.model.api;

/** One screen shown during a session, and for how long. */
public class ActivityRecord {
    public String page;
    public long duration;

    public ActivityRecord(String page, long duration) {
        this.page = page;
        this.duration = duration;
    }
}
