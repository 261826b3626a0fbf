package com.evrovan.plus.model.api;

import java.util.Map;

/** An event with attributes, sent at once. */
public class CustomEvent {
    public String id;
    public Map<String, String> attribs;
}
