package com.velberen.error;

/** Thrown while a request's headers or parameters are built, when they cannot be. */
public class AuthFailureError extends VolleyError2 {
    public AuthFailureError() {
    }

    public AuthFailureError(String message) {
        super(message);
    }
}
