/*
 * Process-wide singleton over a copy-on-write event list, from which events are removed by type.
 */
package com.evrovan.event;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {

    /**
     * The JVM creates INSTANCE when Holder is first used, so creation is lazy and happens once
     * even under concurrent getInstance calls.
     */
    private static class Holder {
        private static final EventManager INSTANCE = new EventManager();
    }

    public static EventManager getInstance(){
        return Holder.INSTANCE;
    }

    private CopyOnWriteArrayList<Event> events;

    private EventManager() {
        events = new CopyOnWriteArrayList<Event>();
    }

    /**
     * Removes only the first event whose type matches. Iteration runs over a snapshot, so removing
     * inside the loop does not disturb it.
     */
    public void removeEvent(int eventType){
        for(Event event : events){
            if(event.getEventType() == eventType){
                events.remove(event);
                break;
            }
        }
    }
}
