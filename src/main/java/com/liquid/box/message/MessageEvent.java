/*
 * Carries an int code and a message string, both public and writable.
 */
package com.liquid.box.message;

public class MessageEvent {
    public int code;
    public String message;

    public MessageEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
