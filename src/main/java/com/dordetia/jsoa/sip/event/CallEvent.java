/*
 * Holds one callee string, set once at construction and returned unchanged by getCallee.
 */
package com.dordetia.jsoa.sip.event;

/**
 * 呼叫邀请事件
 *
 */
public class CallEvent {
    private final String callee;

    public CallEvent(String callee) {
        this.callee = callee;
    }

    public String getCallee() {
        return callee;
    }

}
