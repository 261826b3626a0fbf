package com.sg.quaririo.event;

public class HangUpEvent {
}
