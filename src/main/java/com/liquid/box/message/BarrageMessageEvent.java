/*
 * Carries a code and text; BarrageView.addMessage appends the text as a new message.
 */
package com.liquid.box.message;

public class BarrageMessageEvent {
    public int code;
    public String text;

    public BarrageMessageEvent(int code, String text) {
        this.code = code;
        this.text = text;
    }
}
