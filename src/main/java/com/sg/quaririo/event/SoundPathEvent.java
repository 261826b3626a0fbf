/*
 * Holds one string, set at construction and returned by getName.
 */
package com.sg.quaririo.event;

public class SoundPathEvent {
    private String name;

    public SoundPathEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
