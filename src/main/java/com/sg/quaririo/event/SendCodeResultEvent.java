/*
 * Adds nothing to SendCodeRequestEvent; the constructor passes both values straight up.
 */
package com.sg.quaririo.event;

public class SendCodeResultEvent extends SendCodeRequestEvent {
    public SendCodeResultEvent(int index,String label) {
        super(index, label);
    }
}
