/*
 * Holds one message string, set at construction and read back through getMessage.
 */
package com.dordetia.jsoa.sip.event;

public class SendMessageEvent {
    private String message;

    public String getMessage() {
        return message;
    }

    public SendMessageEvent(String message) {
        super();
        this.message = message;
    }
}
