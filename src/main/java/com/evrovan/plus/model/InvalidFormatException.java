package com.evrovan.plus.model;

/** A value handed to the analytics SDK (app id, channel, event id) that it refuses. */
public class InvalidFormatException extends RuntimeException {

    public InvalidFormatException(String message) {
        super(message);
    }
}
