/*
 * Holds one callee string, final, set at construction and returned unchanged by getCallee.
 */
package com.dordetia.jsoa.sip.event;

/**
 * 组呼事件
 *
 */
public class GroupCallEvent {
    private final String callee;

    public GroupCallEvent(String callee) {
        this.callee = callee;
    }

    public String getCallee() {
        return callee;
    }

}
