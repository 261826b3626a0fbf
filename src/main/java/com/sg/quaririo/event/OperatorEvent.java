/*
 * Value holder pairing an int index and a label, read back through getWhat and getValue.
 */
package com.sg.quaririo.event;

public class OperatorEvent {
    private String label;
    private int index;

    public OperatorEvent(int index,String label) {
        this.index = index;
        this.label = label;
    }

    public int getWhat() {
        return index;
    }

    public String getValue() {
        return label;
    }
}
