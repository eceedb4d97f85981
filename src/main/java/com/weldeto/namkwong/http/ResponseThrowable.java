package com.weldeto.namkwong.http;

/**
 * A failed request: the HTTP status or the server's code, and a message that can be shown.
 */
public class ResponseThrowable extends Exception {

    public int code;
    public String message;

    public ResponseThrowable(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
        this.message = throwable.getMessage();
    }
}
