/*
 * Value holder for an int position and a text; getWhat returns the position and getValue the text.
 * SendCodeResultEvent, VerifyCodeResultEvent and VerifyRequestEvent extend it.
 */
package com.sg.quaririo.event;

public class SendCodeRequestEvent {
    private String text;
    private int position;


    public SendCodeRequestEvent(int position, String text) {
        this.position = position;
        this.text = text;

    }

    public String getValue() {
        return text;
    }

    public int getWhat() {
        return position;
    }
}
