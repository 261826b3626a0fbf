package com.sg.quaririo.model;

/** The answer of an SMS code request: the send result, the check result, or the error. */
public class ResponseItem {
    private String token;
    private String session;
    private String message;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
