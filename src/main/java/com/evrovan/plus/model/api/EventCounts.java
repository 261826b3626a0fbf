package com.evrovan.plus.model.api;

import java.util.Map;

/** How often each event id happened in the hour that began at start. */
public class EventCounts {
    public long start;
    public Map<String, Integer> counts;
}
