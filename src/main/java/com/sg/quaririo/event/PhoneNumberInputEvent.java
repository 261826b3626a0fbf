/*
 * Value holder pairing an int index and a string; getType returns the index and getPhone the
 * string.
 */
package com.sg.quaririo.event;

public class PhoneNumberInputEvent {
    private String name;
    private int index;

    public PhoneNumberInputEvent(int index, String name) {
        this.name = name;
        this.index = index;
    }

    public int getType() {
        return index;
    }

    public String getPhone() {
        return name;
    }
}
