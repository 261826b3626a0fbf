package com.sg.quaririo.event;

/** The bound number was unbound; active when the server found this device no longer bound. */
public class UnbindEvent {
    public final boolean active;

    public UnbindEvent(boolean active) {
        this.active = active;
    }
}
