/*
 * Pairs the sender's javax.sip URI with an id string, both set at construction and replaceable
 * through setters; nothing here validates or parses the id.
 */
package com.dordetia.jsoa.sip.event;

import javax.sip.address.URI;

/**
 *解析消息的类型
 *
 */
public class ReceiverEventEvent {
/**来自的用户*/
    private URI fromCaller;
    /**消息的类型*/
    private String id;

    public ReceiverEventEvent(URI fromCaller, String id) {
        this.fromCaller = fromCaller;
        this.id=id;
    }

    public URI getFromCaller() {
        return fromCaller;
    }

    public void setFromCaller(URI fromCaller) {
        this.fromCaller = fromCaller;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
