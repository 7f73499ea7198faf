/*
 * Event object carrying only an int code, held in a public field that can be changed.
 */
package com.liquid.box.message;

public class AnswerRefreshMessageEvent {
    public int code;

    public AnswerRefreshMessageEvent(int code) {
        this.code = code;
    }
}
