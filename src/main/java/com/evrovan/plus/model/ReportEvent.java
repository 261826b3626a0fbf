package com.evrovan.plus.model;

/**
 * One event as it is queued and sent. Types: 0 session start, 1 session end, 2 page view, 3 page
 * duration, 4 exception, 5 event counts, 9 active times, 10 custom event.
 */
public class ReportEvent {
    public int type;
    public long time;
    public String appVer;
    public Object data;

    public ReportEvent(int type, long time, String appVer, Object data) {
        this.type = type;
        this.time = time;
        this.appVer = appVer;
        this.data = data;
    }
}
