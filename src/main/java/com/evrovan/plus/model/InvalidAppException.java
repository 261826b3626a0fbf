package com.evrovan.plus.model;

/** The analytics server refuses this app (sign-up or sign-in forbidden). */
public class InvalidAppException extends RuntimeException {

    public InvalidAppException(String message) {
        super(message);
    }
}
