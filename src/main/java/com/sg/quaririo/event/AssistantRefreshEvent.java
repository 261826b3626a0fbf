package com.sg.quaririo.event;

public class AssistantRefreshEvent {
}
