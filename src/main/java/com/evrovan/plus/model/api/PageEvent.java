package com.evrovan.plus.model.api;

/** A page shown (start, time since the last page) or left (start, duration). */
public class PageEvent {
    public String page;
    public Long start;
    public Long interval;
    public Long duration;
}
