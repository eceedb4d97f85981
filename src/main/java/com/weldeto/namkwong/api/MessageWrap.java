/*
 * Wraps a fixed message string with two optional mutable arguments, a String and an int; instances
 * come only from getInstance because the constructor is private.
 */
package com.weldeto.namkwong.api;

public class MessageWrap {
    /**
     * arg stays null and argInt stays 0 until their setters run.
     */
    private String arg;
    private int argInt;
    public final String message;

    public static MessageWrap getInstance(String message) {
        return new MessageWrap(message);
    }

    private MessageWrap(String message) {
        this.message = message;

    }

    public int getArgInt() {
        return argInt;
    }

    public void setArgInt(int argInt) {
        this.argInt = argInt;
    }

    public String getMessage() {
        return message;
    }

    public String getArg() {
        return arg;
    }

    public void setArg(String arg) {
        this.arg = arg;
    }
}
