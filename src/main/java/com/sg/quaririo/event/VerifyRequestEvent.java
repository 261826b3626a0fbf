/*
 * Subclass of SendCodeRequestEvent with no fields or behavior of its own.
 */
package com.sg.quaririo.event;

public class VerifyRequestEvent extends SendCodeRequestEvent {
    public VerifyRequestEvent(int index,String label) {
        super(index, label);
    }
}
