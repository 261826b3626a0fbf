/*
 * Holds an integer event type for callers to read; the protected constructor keeps construction
 * within subclasses and this package.
 */
package com.evrovan.event;

import java.util.HashMap;

public class Event {
    private int eventType;
    private HashMap<String, String> params = new HashMap<String, String>();

    protected Event() {

    }

    public int getEventType(){
        return eventType;
    }
}
