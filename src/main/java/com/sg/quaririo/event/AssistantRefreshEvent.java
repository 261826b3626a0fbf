package com.sg.quaririo.event;

/** The call list is to be loaded again (a number was bound, or the push server said so). */
public class AssistantRefreshEvent {
}
