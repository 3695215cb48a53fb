/*
 * Pairs the sender's javax.sip URI with an event id string, both set at construction and
 * replaceable through setters.
 */
package com.dordetia.jsoa.sip.event;

import javax.sip.address.URI;

/**
 * 接收指令事件
 *
 */
public class ReceiverInstructEvent {
    /**来自的用户*/
    private URI fromCaller;
    /**指令的类型*/
    private String eventId;

    /**
     * The parameter is named id but is stored in eventId and read back through getEventId.
     */
    public ReceiverInstructEvent(URI fromCaller, String id) {
        this.fromCaller = fromCaller;
        this.eventId=id;
    }

    public URI getFromCaller() {
        return fromCaller;
    }

    public void setFromCaller(URI fromCaller) {
        this.fromCaller = fromCaller;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String id) {
        this.eventId = id;
    }

}
