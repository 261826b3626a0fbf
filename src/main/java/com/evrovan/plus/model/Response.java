package com.evrovan.plus.model;

/**
 * An answer of the analytics server: an HTTP-like code, an error text and the data. The status is
 * the client's own verdict on it (0 stop, 1 retry, 4 success), set after it is read.
 */
public class Response<T> {
    private int code;
    private String error;
    private T data;
    private transient int status;

    public boolean isFail() {
        return code != 200;
    }

    public boolean isUnauthorized() {
        return code == 401;
    }

    public boolean isForbidden() {
        return code == 403;
    }

    public boolean isNotFound() {
        return code == 404;
    }

    public String getError() {
        return error;
    }

    public T getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
