package com.evrovan.plus.model.api;

import java.util.List;

/** A session begun (start, time since the last one) or ended (start, duration, its screens). */
public class SessionEvent {
    public Long start;
    public Long interval;
    public Long duration;
    public List<ActivityRecord> activities;
}
