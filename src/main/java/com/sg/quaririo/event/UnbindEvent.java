package com.sg.quaririo.event;

public class UnbindEvent {
}
