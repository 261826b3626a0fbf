/*
 * Holds a single int, set at construction and returned by getValue.
 */
package com.sg.quaririo.event;

public class RecordProgressEvent {
    private int value;

    public RecordProgressEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
