/*
 * Adds nothing to SendCodeRequestEvent; only its type distinguishes it.
 */
package com.sg.quaririo.event;

public class VerifyCodeResultEvent extends SendCodeRequestEvent {
    public VerifyCodeResultEvent(int index,String label) {
        super(index, label);
    }
}
