package com.dordetia.jsoa.sip.event;

import a.a.b.a.g;

/**
 *解析消息的类型
 *
 */
public class ReceiverEventEvent {
/**来自的用户*/
    private g fromCaller;
    /**消息的类型*/
    private String id;

    /**
     * Unlike the final-field events, both values here can be replaced later through setters.
     */
    public ReceiverEventEvent(g fromCaller, String id) {
        this.fromCaller = fromCaller;
        this.id=id;
    }

    public g getFromCaller() {
        return fromCaller;
    }

    public void setFromCaller(g fromCaller) {
        this.fromCaller = fromCaller;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
